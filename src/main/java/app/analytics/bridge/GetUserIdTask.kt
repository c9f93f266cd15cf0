package app.analytics.bridge

/**
 * Same callback pattern as [GetSdkVersionTask]: empty string and
 * a "not initialized" error when uninitialized.
 */
internal class GetUserIdTask(
    private val facade: AnalyticsFacade,
    private val callback: (String) -> Unit
) : () -> Unit {

    override fun invoke() {
        val coreLocal = facade.core
        if (coreLocal == null) {
            // The empty string goes to the callback before the error is logged.
            callback("")
            facade.logNotInitialized("getUserId")
        } else {
            coreLocal.getUserId(callback)
        }
    }
}
