package app.analytics.bridge

/**
 * Reads the SDK version. If the core is null the callback fires
 * immediately with the empty string and we surface a
 * "not initialized" error.
 */
internal class GetSdkVersionTask(
    private val facade: AnalyticsFacade,
    private val callback: (String) -> Unit
) : () -> Unit {

    override fun invoke() {
        val coreLocal = facade.core
        // The callback still fires when uninitialized, so a waiting caller is always answered; the
        // error is logged after it.
        if (coreLocal == null) {
            callback("")
            facade.logNotInitialized("getSDKVersion")
        } else {
            coreLocal.getSdkVersion(callback)
        }
    }
}
