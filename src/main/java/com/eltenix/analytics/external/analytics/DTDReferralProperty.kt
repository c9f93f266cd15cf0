package com.eltenix.analytics.external.analytics

/**
 * The install referrer's values that the referrer call reports.
 */
enum class DTDReferralProperty {
    Source, Medium, Content, Campaign, Term
}
