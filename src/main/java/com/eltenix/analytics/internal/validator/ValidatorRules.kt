/*
 * Checks each analytics call's arguments through Validator, which logs every failed check. A
 * refused call returns null, and an accepted one returns its arguments, sometimes trimmed.
 * Resources are filtered and capped at eventParamsLimit entries, and refused only when none
 * remain.
 */
package com.eltenix.analytics.internal.validator

import app.events.Resources
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDSocialNetwork
import com.eltenix.analytics.internal.logger.Logger

/**
 * The rules each analytics call's arguments must meet; a null answer means the call is refused.
 */
internal object ValidatorRules {
    /**
     * Longest allowed purchase id, purchase type, user id and resource name.
     */
    private const val MAX_NAME_LENGTH = 64
    /**
     * Longer referrer values are cut to this length, not refused.
     */
    private const val MAX_REFERRER_LENGTH = 255

    /** The most parameters an event may carry; the applied config sets it. */
    @Volatile
    var eventParamsLimit = ConfigEntry.DEFAULT_EVENT_PARAMS_COUNT

    class VirtualCurrencyPayment(val purchaseId: String, val purchaseType: String, val boundedResources: Resources)
    class ReplaceUserId(val prevUserName: String, val userName: String)

    fun validateVirtualCurrencyPayment(
        purchaseId: String,
        purchaseType: String,
        amount: Long,
        resources: Resources
    ): VirtualCurrencyPayment? {
        val method = "virtualCurrencyPayment"
        /**
         * Names are checked first. The amount is a Long but must still lie in 1..Int.MAX_VALUE, so
         * 0 or 3000000000 is refused.
         */
        if (!Validator.isValidName(method, "purchaseId", purchaseId, MAX_NAME_LENGTH) ||
            !Validator.isValidName(method, "purchaseType", purchaseType, MAX_NAME_LENGTH) ||
            !Validator.inInterval(method, "The amount", amount, 1, Int.MAX_VALUE.toLong())
        ) return null
        /**
         * The payment is also refused when no resource survives bounding.
         */
        val bounded = boundResources(method, resources) ?: return null
        return VirtualCurrencyPayment(purchaseId, purchaseType, bounded)
    }

    fun validateLevelUp(level: Int, resources: Resources): Resources? {
        // Int.MAX_VALUE itself is refused, as is 0.
        if (!Validator.inInterval("levelUp", "The level argument value", level, 1, Int.MAX_VALUE - 1)) return null
        // Empty resources pass unchanged, because boundResources would refuse an empty set.
        return if (resources.resource.isEmpty()) resources else boundResources("levelUp", resources)
    }

    fun validateReferrer(referrer: Map<DTDReferralProperty, String>): Map<DTDReferralProperty, String>? {
        // Blank values are dropped and the rest kept to 255 characters, so a 300-character
        // campaign keeps its first 255.
        val kept = referrer.filterValues { it.isNotBlank() }
            .mapValues { it.value.take(MAX_REFERRER_LENGTH) }
        if (kept.isEmpty()) {
            Logger.error("In the referrer method: no referrer value is set")
            return null
        }
        return kept
    }

    fun validateUserId(method: String, userId: String): String? =
        userId.takeIf { Validator.isValidName(method, "The userId", it, MAX_NAME_LENGTH) }

    fun validateReplaceUserId(method: String, prevUserId: String, userId: String): ReplaceUserId? {
        // Both ids must pass the name check, and a replacement with the same id is refused.
        if (validateUserId(method, prevUserId) == null || validateUserId(method, userId) == null) return null
        if (prevUserId == userId) {
            Logger.error("In the $method method: the new userId is the same as the previous one")
            return null
        }
        return ReplaceUserId(prevUserId, userId)
    }

    /**
     * Network names may be at most 24 characters long.
     */
    fun validateSocialNetworkConnect(network: DTDSocialNetwork): String? =
        network.value.takeIf { Validator.isValidName("socialNetworkConnect", "The network name", it, 24) }

    fun notifyThatMethodExecutionWasCanceled(method: String) {
        Logger.warning("The $method method execution was canceled")
    }

    /**
     * Keeps the resources whose names are valid and whose amounts are not negative, none over the
     * event parameters limit; null when none is left.
     */
    private fun boundResources(method: String, resources: Resources): Resources? {
        // Each entry with a bad name or a negative amount is dropped with a logged error. Of the
        // rest, the first eventParamsLimit in the map's order stay, so with a limit of 2 and three
        // valid entries the third is lost.
        val bounded = resources.resource
            .filter { (name, amount) ->
                Validator.isValidName(method, "The resource name", name, MAX_NAME_LENGTH) &&
                    Validator.inInterval(method, "The amount of $name", amount, 0, Long.MAX_VALUE)
            }
            .entries.take(eventParamsLimit).associate { it.key to it.value }
        if (bounded.isEmpty()) {
            Logger.error("In the $method method: no valid resource is given")
            return null
        }
        return Resources(bounded)
    }
}
