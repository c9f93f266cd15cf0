package com.eltenix.analytics.external.anticheat

/**
 * The backend's verdict on a purchase receipt.
 */
enum class DTDReceiptStatus {
    ReceiptValid,
    ReceiptNotValid,
    ReceiptServerError,
    ReceiptInternalError
}
