package app.analytics.bridge

/**
 * Tells the embedding app whether the user's transaction history
 * needs to be restored. Reports `false` when the SDK is not
 * initialized yet.
 */
internal class IsRestoreTransactionHistoryRequiredTask(
    private val facade: AnalyticsFacade,
    private val callback: (Boolean) -> Unit
) : () -> Unit {

    override fun invoke() {
        val coreLocal = facade.core
        if (coreLocal == null) {
            // Uninitialized reports false, and the error is still logged after the callback runs.
            callback(false)
            facade.logNotInitialized("isRestoreTransactionHistoryRequired")
        } else {
            coreLocal.isRestoreTransactionHistoryRequired(callback)
        }
    }
}
