/*
 * Stops activity on core; a null core is skipped with no log.
 */
package app.analytics.bridge

internal class StopActivityTask(
    private val facade: AnalyticsFacade
) : () -> Unit {

    override fun invoke() {
        facade.core?.stopActivity()
    }
}
