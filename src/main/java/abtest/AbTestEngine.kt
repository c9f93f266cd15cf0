package abtest

/**
 * Engine behind AbTestApi; AbTestManager calls it from the queue, except getConfig.
 */
internal interface AbTestEngine {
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
}
