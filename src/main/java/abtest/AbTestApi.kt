package abtest

import com.eltenix.analytics.internal.lifecycle.ILifecycleRepository

/**
 * Calls other than getConfig and initialize are queued; initialize must come before them.
 */
internal interface AbTestApi {
    /**
     * API method
     */
    fun applyConfig()

    /**
     * API method
     */
    fun resetConfig()

    /**
     * API method
     */
    fun getConfig(): Map<String, Any?>

    /**
     * API method
     */
    fun startActivity()

    /**
     * API method
     */
    fun stopActivity()

    /**
     * API method
     */
    fun initialize(abTestLogic: AbTestEngine, lifecycleRepository: ILifecycleRepository)
}
