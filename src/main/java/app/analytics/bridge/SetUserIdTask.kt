/*
 * Validates a new user id and sets the validated value on core, or logs when core is null.
 */
package app.analytics.bridge

import com.eltenix.analytics.internal.validator.ValidatorRules

internal class SetUserIdTask(
    private val facade: AnalyticsFacade,
    private val userId: String
) : () -> Unit {

    override fun invoke() {
        val coreLocal = facade.core
        if (coreLocal == null) {
            facade.logNotInitialized("SetUserId")
        } else {
            val validated = ValidatorRules.validateUserId("SetUserId", userId)
            if (validated != null) {
                coreLocal.setUserId(validated)
            } else {
                // An id rejected by validateUserId is reported as a canceled call.
                ValidatorRules.notifyThatMethodExecutionWasCanceled("SetUserId")
            }
        }
    }
}
