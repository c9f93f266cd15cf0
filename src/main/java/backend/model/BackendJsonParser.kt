/*
 * Turns the backend's response bodies into result objects for user data, experiments,
 * identification and config. Each public method hands the body to parse, which builds a JSONObject
 * and runs the reader. Any JSONException, whether from malformed text or a required key that is
 * missing or mistyped, is logged with the body and returns the failure value given. Optional keys
 * go through the longOrNull, doubleOrNull and stringOrNull helpers.
 */
package backend.model

import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.backend.ConfigErr
import com.eltenix.analytics.internal.logger.Logger
import experiments.Experiment
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the backend's JSON answers. A body that is not the expected JSON gives the call's failure
 * result rather than an exception.
 */
internal class BackendJsonParser : BackendResponses {

    /**
     * {"timestamp": version, "userProperties": {"country": ...}, "experiments": [entry, ...]};
     * an answer without a timestamp carries no remote config.
     */
    override fun getUserData(response: String): UserDataResult = parse(response, UserDataFailed) { json ->
        if (json.isNull("timestamp")) return@parse UserDataEmpty
        // A missing experiments array gives an empty list, but an entry without a usable id throws
        // and turns the whole answer into UserDataFailed.
        UserDataResponse().apply {
            timestamp = json.getLong("timestamp")
            properties = json.optJSONObject("userProperties")?.let { UserProperties(it.stringOrNull("country")) }
            entries = json.optJSONArray("experiments").objects().map { experiment(it) }
        }
    }

    /**
     * {"status": "ready", "experiments": [{"id": 1, "group": "A"}]}, or the status "notReady".
     */
    override fun getExperiments(response: String): ExperimentResult = parse(response, ExperimentsFailure) { json ->
        when (json.optString("status")) {
            "ready" -> ExperimentsResult().apply {
                // Every entry needs both id and group. One entry missing either makes the result
                // ExperimentsFailure rather than a shorter list.
                experiments = json.optJSONArray("experiments").objects()
                    .map { InvolvedExperiment(it.getLong("id"), it.getString("group")) }
            }
            "notReady" -> ExperimentsNotReady
            else -> ExperimentsUnavailable
        }
    }

    /**
     * The identification answer: {"retryAfter": ms}, or the ids
     * ("eltenixId", "crossPlatformEltenixId", "eltenixIdTimestamp") with a "userData" object.
     */
    override fun getIdentification(response: String): BackendResult = parse(response, BackendUserDataUnknown) { json ->
        if (!json.isNull("retryAfter")) return@parse BackendUserDataRetry(json.getLong("retryAfter"))
        // Each id is null when absent, so an answer with only some of the ids still succeeds.
        val ids = UserIdentifications(
            json.longOrNull("eltenixId"),
            json.longOrNull("crossPlatformEltenixId"),
            json.longOrNull("eltenixIdTimestamp")
        )
        // Without a userData object, every UserData field below is null.
        val data = json.optJSONObject("userData") ?: JSONObject()
        SummaryBackendData(
            ids, UserData(
                data.longOrNull("created"),
                if (data.isNull("isNewUser")) null else data.getBoolean("isNewUser"),
                data.stringOrNull("firstVersion"),
                data.longOrNull("payingCapacity"),
                data.longOrNull("paymentsCount"),
                data.doubleOrNull("paymentsSum"),
                data.longOrNull("subscriptionPaymentsCount"),
                data.doubleOrNull("subscriptionPaymentsSum"),
                data.longOrNull("subscriptionStatus"),
                data.longOrNull("channel"),
                data.longOrNull("campaign")
            )
        )
    }

    /**
     * A flat object of settings; a setting left out keeps its default.
     */
    override fun getConfig(response: String): BackendConfig = parse(response, ConfigErr) { json ->
        val default = ConfigEntry.defaultConfiguration()
        // excludedEvents maps an event code to a list of names; for example {"ce": ["a", "b"]}
        // gives "ce" -> [a, b]. When present it replaces the default whole, and a code whose value
        // is not an array fails the parse with ConfigErr.
        val excluded = json.optJSONObject("excludedEvents")
        ConfigEntry(
            eventParamsCount = json.optInt("eventParamsCount", default.eventParamsCount),
            countForRequest = json.optInt("countForRequest", default.countForRequest),
            timeForRequest = json.optLong("timeForRequest", default.timeForRequest),
            sessionTimeout = json.optLong("sessionTimeout", default.sessionTimeout),
            currencyAccrualInterval = json.optLong("currencyAccrualInterval", default.currencyAccrualInterval),
            excludedEvents = excluded?.keys()?.asSequence()?.associateWith { code ->
                excluded.getJSONArray(code).let { names -> (0 until names.length()).map { names.getString(it) } }
            } ?: default.excludedEvents,
            userCleaningInterval = json.optLong("userCleaningInterval", default.userCleaningInterval),
            historyResetTimestamp = json.optLong("historyResetTimestamp", default.historyResetTimestamp)
        )
    }

    /**
     * Only id is required. updateDate defaults to -1 and the other dates to 0, and parameters and
     * conditions are kept as JSON array text, "[]" when absent.
     */
    private fun experiment(json: JSONObject) = Experiment(
        id = json.getLong("id"),
        active = if (json.isNull("active")) null else json.getBoolean("active"),
        creationDate = json.optLong("creationDate", 0),
        updateDate = json.optLong("updateDate", -1),
        completionDate = json.optLong("completionDate", 0),
        isTesting = json.optBoolean("isTesting", false),
        parameters = (json.optJSONArray("parameters") ?: JSONArray()).toString(),
        conditions = (json.optJSONArray("conditions") ?: JSONArray()).toString()
    )

    /**
     * Only JSONException is caught; any other exception from a reader reaches the caller.
     */
    private fun <T> parse(response: String, failure: T, read: (JSONObject) -> T): T = try {
        read(JSONObject(response))
    } catch (e: JSONException) {
        Logger.error("[Backend Module] Can't parse the backend's answer: $response", e)
        failure
    }

    /**
     * A null array, which optJSONArray gives for a missing key, reads as no objects; an element
     * that is not an object throws JSONException.
     */
    private fun JSONArray?.objects(): List<JSONObject> =
        if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }

    /**
     * isNull is true both for a missing key and for JSON null, so both give null here.
     */
    private fun JSONObject.longOrNull(key: String): Long? = if (isNull(key)) null else getLong(key)
    private fun JSONObject.doubleOrNull(key: String): Double? = if (isNull(key)) null else getDouble(key)
    private fun JSONObject.stringOrNull(key: String): String? = if (isNull(key)) null else getString(key)
}
