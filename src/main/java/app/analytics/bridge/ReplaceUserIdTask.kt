/*
 * Validates an old and new user id as a pair and has core replace one with the other, or logs when
 * core is null.
 */
package app.analytics.bridge

import com.eltenix.analytics.internal.validator.ValidatorRules

internal class ReplaceUserIdTask(
    private val facade: AnalyticsFacade,
    private val prevUserId: String,
    private val userId: String
) : () -> Unit {

    override fun invoke() {
        val coreLocal = facade.core
        if (coreLocal == null) {
            facade.logNotInitialized("replaceUserId")
        } else {
            val validated = ValidatorRules.validateReplaceUserId("replaceUserId", prevUserId, userId)
            if (validated != null) {
                coreLocal.replaceUserId(validated.prevUserName, validated.userName)
            } else {
                // A failed validation is reported as a canceled call instead of being dropped
                // silently as in the level-up and referrer tasks.
                ValidatorRules.notifyThatMethodExecutionWasCanceled("replaceUserId")
            }
        }
    }
}
