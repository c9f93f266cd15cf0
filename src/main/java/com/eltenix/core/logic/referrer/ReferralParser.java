/*
 * Turns a decoded install referrer string into values keyed by ReferralProperty.
 */
package com.eltenix.core.logic.referrer;

import com.eltenix.core.data.consts.ReferralProperty;

import java.util.HashMap;

public interface ReferralParser {
    public HashMap<ReferralProperty, String> parseReferrer(String referrer);
}
