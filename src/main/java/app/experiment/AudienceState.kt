package app.experiment

import app.people.UserLevelParams
import org.json.JSONObject

/**
 * What audience conditions are matched against: the device ("di"), the user data the backend
 * sent ("backend", each field null when it was not sent) and the player ("pl").
 */
internal class AudienceState(
    val screenSize: Double,
    val country: String?,
    val language: String,
    val userLevel: Int,
    val userLevelParams: UserLevelParams
) {
    var created: Long? = null
    var isNewUser: Boolean? = null
    var firstVersion: String? = null
    var payingCapacity: Long? = null
    var paymentsCount: Long? = null
    var paymentsSum: Double? = null
    var subscriptionPaymentsCount: Long? = null
    var subscriptionPaymentsSum: Double? = null
    var subscriptionStatus: Long? = null
    var channel: Long? = null
    var campaign: Long? = null
    var hasPayments: Boolean? = null
    var daysSinceCreated: Long? = null

    /** The part of the state a condition with this target code searches; null fields are left out. */
    fun toJson(target: ServiceTarget): JSONObject = when (target) {
        ServiceTarget.DI -> JSONObject().put("screenSize", screenSize).put("country", country).put("language", language)
        ServiceTarget.BACKEND -> JSONObject()
            .put("created", created).put("isNewUser", isNewUser).put("firstVersion", firstVersion)
            .put("payingCapacity", payingCapacity).put("paymentsCount", paymentsCount).put("paymentsSum", paymentsSum)
            .put("subscriptionPaymentsCount", subscriptionPaymentsCount)
            .put("subscriptionPaymentsSum", subscriptionPaymentsSum).put("subscriptionStatus", subscriptionStatus)
            .put("channel", channel).put("campaign", campaign)
            .put("hasPayments", hasPayments ?: paymentsCount?.let { false }).put("daysSinceCreated", daysSinceCreated)
        ServiceTarget.PL -> JSONObject(userLevelParams.parameters).put("level", userLevelParams.userLevel)
    }
}
