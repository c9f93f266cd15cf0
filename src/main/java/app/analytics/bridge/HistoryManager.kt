package app.analytics.bridge

import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.storage.ModelRepository
import purchase.events.RestoreMark

/**
 * Whether the app must restore the user's transaction history: the project's stored
 * [RestoreMark] says whether it was done; a config with a newer history reset clears the mark.
 */
internal class HistoryManager(
    private val repository: ModelRepository,
    private val configManager: ConfigManager
) {
    fun isHistoryNeedReset(entry: ConfigEntry): Boolean =
        entry.historyResetTimestamp > configManager.config.historyResetTimestamp

    fun resetHistoryMark() {
        repository.deleteAll { RestoreMark(-1, -1, false) }
    }

    fun isRestoreTransactionHistoryRequired(): Boolean =
        repository.loadAll { RestoreMark(-1, -1, false) }.none { it.alreadySendRestoreEvent }
}
