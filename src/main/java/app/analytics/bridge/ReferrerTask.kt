/*
 * Validates referrer properties and forwards the validated map to core unless the "rf" exclusion
 * applies; with core null it only logs.
 */
package app.analytics.bridge

import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class ReferrerTask(
    private val facade: AnalyticsFacade,
    private val referrer: Map<DTDReferralProperty, String>
) : () -> Unit {

    override fun invoke() {
        val coreLocal = facade.core
        if (coreLocal == null) {
            facade.logNotInitialized("referrer")
        } else {
            val validated = ValidatorRules.validateReferrer(referrer)
            // Both conditions must hold; a null result or a matching exclusion drops the call
            // without a further log here.
            if (validated != null && !Validator.isExcluded("rf", null)) {
                coreLocal.referrer(validated)
            }
        }
    }
}
