package app.analytics.bridge

import com.eltenix.analytics.internal.logger.Logger

/**
 * Runs on each currency accrual timer tick and delegates into the
 * session controller.
 */
internal class CurrencyAccrualTick(
    private val sessionController: SessionController
) : () -> Unit {

    override fun invoke() {
        // Each tick logs before delegating, so ticks show up in debug output.
        Logger.debug("Currency accrual timer tick")
        sessionController.accrueCurrency()
    }
}
