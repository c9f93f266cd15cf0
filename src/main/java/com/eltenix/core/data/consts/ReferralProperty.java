/*
 * The install referrer values a ReferralParser can find, one per field of the referrer event.
 */
package com.eltenix.core.data.consts;

public enum ReferralProperty {
    Source,
    EncryptedSource,
    Campaign,
    Content,
    Medium,
    Term
}
