package app.analytics.bridge

/**
 * Whether the app is in the foreground, and when it last went to the background.
 */
internal class ActivityService {
    @Volatile
    var isActive = false
    var lastBackgroundTime = 0L
        private set

    fun updateLastBackgroundTime() {
        lastBackgroundTime = System.currentTimeMillis()
    }
}
