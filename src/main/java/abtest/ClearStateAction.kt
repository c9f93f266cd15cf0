/*
 * Refreshes audience and event handling with no data and no event.
 */
package abtest

internal class ClearStateAction(private val controller: ExperimentController) : () -> Unit {
    override fun invoke() {
        controller.updateAudience(null)
        controller.onEventReceived(null)
    }
}
