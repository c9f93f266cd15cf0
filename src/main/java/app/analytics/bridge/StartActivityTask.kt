/*
 * Starts activity on core; a null core is skipped with no log.
 */
package app.analytics.bridge

internal class StartActivityTask(
    private val facade: AnalyticsFacade
) : () -> Unit {

    override fun invoke() {
        facade.core?.startActivity()
    }
}
