/*
 * Sets the current level on core after checking it lies in the range passed to
 * Validator.inInterval.
 */
package app.analytics.bridge

import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class SetCurrentLevelTask(
    private val facade: AnalyticsFacade,
    private val level: Int
) : () -> Unit {

    override fun invoke() {
        val coreLocal = facade.core
        if (coreLocal == null) {
            facade.logNotInitialized("setCurrentLevel")
        } else if (Validator.inInterval("SetCurrentLevel", "The level argument value", level, 1, 2147483646)) {
            coreLocal.setCurrentLevel(level)
        } else {
            ValidatorRules.notifyThatMethodExecutionWasCanceled("SetCurrentLevel")
        }
    }
}
