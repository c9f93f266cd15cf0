package backend.model

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.BackendConfig
import events.EventsResult
import org.json.JSONException

/**
 * Network calls to the backend; each takes the app's id plus the message to send.
 */
interface BackendApi {
    fun verifyAnticheat(appId: String, message: BackendMessage): DTDVerifyResponse
    fun sendReport(appId: String, message: BackendMessage, reportUuid: String): ConfigResult
    fun fetchRemoteConfig(appId: String, message: BackendMessage): UserDataResult
    /**
     * Only fetchMessagingConfig declares JSONException, so callers of it must handle malformed JSON.
     */
    @Throws(JSONException::class)
    fun fetchMessagingConfig(appId: String, message: BackendMessage): EventsResult
    fun fetchConfig(appId: String, message: BackendMessage): BackendConfig
    fun sendIdentification(appId: String, message: BackendMessage): BackendResult
    fun fetchOffer(appId: String, message: BackendMessage): ExperimentResult
}
