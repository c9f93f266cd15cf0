package com.eltenix.analytics.external.anticheat

/**
 * Receipt verification result; result is the backend's verification text, null when none arrived.
 */
data class DTDVerifyResponse(
    val receiptStatus: DTDReceiptStatus,
    val result: String?
)
