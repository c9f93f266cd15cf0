package app.analytics.bridge

import com.eltenix.analytics.internal.domain.User

/**
 * Compares two users by their `sessionId`, with `Long.MAX_VALUE`
 * standing in for a missing one.
 */
internal class SessionIdComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Both arguments must be User; any other type throws ClassCastException here.
        val user1 = o1 as User
        val user2 = o2 as User
        return compareValues(user1.sessionId ?: Long.MAX_VALUE, user2.sessionId ?: Long.MAX_VALUE)
    }
}
