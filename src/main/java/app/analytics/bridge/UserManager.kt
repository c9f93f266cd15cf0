package app.analytics.bridge

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.storage.ModelRepository

/**
 * The stored users and the current one. Setting another user id switches to that user, and the
 * switch is told to [onUserChanged] with the user that was current before.
 */
internal class UserManager(
    private val repository: ModelRepository,
    private val configManager: ConfigManager
) {
    var onUserChanged: ((User) -> Unit)? = null

    var currentUser: User = repository.loadAll { User() }.maxWithOrNull(SessionIdComparator())
        ?: User().also { repository.insert(it) }
        private set

    /**
     * The users other than the current one whose last session began longer ago than the config's
     * cleaning interval (in days), oldest first.
     */
    val inactiveUsers: List<User>
        get() {
            val border = System.currentTimeMillis() - configManager.config.userCleaningInterval * 86_400_000L
            return repository.loadAll { User() }
                .filter { it.idKey != currentUser.idKey && (it.sessionId ?: 0L) < border }
                .sortedWith(SessionIdComparator())
        }

    fun save() {
        repository.update(currentUser)
    }

    fun switchTo(userId: String) {
        if (currentUser.userId == userId) return
        if (currentUser.userId == null) {
            currentUser.userId = userId
            save()
            return
        }
        val oldUser = currentUser
        currentUser = repository.loadAll { User() }.firstOrNull { it.userId == userId }
            ?: User(userId = userId, sessionId = oldUser.sessionId, level = oldUser.level).also { repository.insert(it) }
        onUserChanged?.invoke(oldUser)
    }

    fun replace(prevUserId: String, userId: String): Boolean {
        val user = repository.loadAll { User() }.firstOrNull { it.userId == prevUserId } ?: return false
        user.userId = userId
        repository.update(user)
        if (user.idKey == currentUser.idKey) currentUser.userId = userId
        return true
    }

    fun remove(users: List<User>) {
        users.forEach { repository.delete(it) }
    }
}
