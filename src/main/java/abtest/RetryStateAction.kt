/*
 * Refreshes audience and event handling with null data, as ClearStateAction does.
 */
package abtest

internal class RetryStateAction(private val controller: ExperimentController) : () -> Unit {
    override fun invoke() {
        controller.updateAudience(null)
        controller.onEventReceived(null)
    }
}
