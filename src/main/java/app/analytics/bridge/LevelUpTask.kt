/*
 * Validates a level-up and its parameter map, then forwards the validated map with the original
 * level to core, logging instead when core is null.
 */
package app.analytics.bridge

import app.events.Resources
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class LevelUpTask(
    private val facade: AnalyticsFacade,
    private val level: Int,
    private val params: Map<String, Long>
) : () -> Unit {

    override fun invoke() {
        val coreLocal = facade.core
        if (coreLocal == null) {
            facade.logNotInitialized("levelUp")
        } else {
            val validated = ValidatorRules.validateLevelUp(level, Resources(params))
            // Skipped when the "lu" exclusion matches or validation returned null.
            if (!Validator.isExcluded("lu", null)) {
                if (validated != null) {
                    coreLocal.levelUp(level, validated)
                }
            }
        }
    }
}
