/*
 * Validates a social network and reports the connection to core unless the "sc" exclusion matches
 * it.
 */
package app.analytics.bridge

import com.eltenix.analytics.external.analytics.DTDSocialNetwork
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class SocialNetworkConnectTask(
    private val facade: AnalyticsFacade,
    private val network: DTDSocialNetwork
) : () -> Unit {

    override fun invoke() {
        val coreLocal = facade.core
        if (coreLocal == null) {
            facade.logNotInitialized("socialNetworkConnect")
        } else {
            val validated = ValidatorRules.validateSocialNetworkConnect(network)
            // The exclusion is checked against the validated network rather than null; a null
            // validation result short-circuits before isExcluded runs.
            if (validated != null && !Validator.isExcluded("sc", validated)) {
                coreLocal.socialNetworkConnect(validated)
            }
        }
    }
}
