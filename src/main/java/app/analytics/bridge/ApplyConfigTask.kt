package app.analytics.bridge

import com.eltenix.analytics.internal.backend.ConfigEntry

/**
 * Applies an incoming [ConfigEntry] from the backend.
 *
 * `checkIfNeedRemoveUsersData` and `isHistoryNeedReset` are
 * evaluated *before* the new config is applied. Then
 * `applyConfig` overwrites the config, and only then do we
 * branch on the saved flags.
 *
 * The "remove inactive users" branch and the history reset
 * branch are not mutually exclusive; the timers are reset in
 * every case.
 */
internal class ApplyConfigTask(
    private val sessionController: SessionController,
    private val entry: ConfigEntry
) : () -> Unit {

    override fun invoke() {
        // Both flags are read while the old config is still in place, because applyConfig
        // overwrites it. Reading them later would compare the entry against itself.
        val removeInactiveUsers = sessionController.configManager.checkIfNeedRemoveUsersData(entry)
        val isHistoryNeedReset = sessionController.historyManager.isHistoryNeedReset(entry)

        sessionController.configManager.applyConfig(entry)

        if (removeInactiveUsers) {
            val inactiveUsers = sessionController.userManager.inactiveUsers
            // removeUsers is skipped when no user is inactive.
            if (inactiveUsers.isNotEmpty()) {
                sessionController.removeUsers(inactiveUsers)
            }
        }

        if (isHistoryNeedReset) {
            sessionController.historyManager.resetHistoryMark()
        }

        // Runs whatever either flag held.
        sessionController.timerManager.resetTimers()
    }
}
