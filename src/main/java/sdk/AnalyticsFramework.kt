package sdk

/**
 * The SDK's entry object. For now it holds the SDK's version, which the application data reports.
 */
object AnalyticsFramework {
    const val MANIFEST_VERSION = "1.0.0"
}
