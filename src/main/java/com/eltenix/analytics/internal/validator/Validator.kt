package com.eltenix.analytics.internal.validator

import com.eltenix.analytics.internal.logger.Logger

/**
 * Checks shared by the analytics calls. The excluded events come from the applied config: a code
 * mapped to an empty list is excluded whole, otherwise only the names it lists.
 */
internal object Validator {
    @Volatile
    var excludedEvents: Map<String, List<String>> = emptyMap()

    fun isExcluded(code: String, name: Any?): Boolean {
        val names = excludedEvents[code] ?: return false
        val excluded = names.isEmpty() || (name != null && name.toString() in names)
        if (excluded) Logger.warning("Event [$code${name?.let { ": $it" } ?: ""}] is excluded by the config")
        return excluded
    }

    fun <T : Comparable<T>> inInterval(method: String, argument: String, value: T, min: T, max: T): Boolean {
        if (value in min..max) return true
        Logger.error("In the $method method: $argument $value is out of the range [$min..$max]")
        return false
    }

    fun isValidName(method: String, argument: String, value: String, maxLength: Int): Boolean {
        if (value.isNotBlank() && value.length <= maxLength) return true
        Logger.error("In the $method method: $argument must be non-empty and at most $maxLength characters long")
        return false
    }
}
