package app.analytics.bridge

import com.eltenix.analytics.internal.domain.User

/**
 * Compares two users by their `sessionId`, with `Long.MAX_VALUE`
 * standing in for a missing one.
 */
internal class SessionIdComparator : Comparator<User> {
    override fun compare(user1: User, user2: User): Int {
        return compareValues(user1.sessionId ?: Long.MAX_VALUE, user2.sessionId ?: Long.MAX_VALUE)
    }
}
