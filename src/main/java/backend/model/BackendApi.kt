package backend.model

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.BackendConfig
import events.EventsResult
import org.json.JSONException

/**
 * Network calls to the backend; each takes a target url plus the message to send.
 */
interface BackendApi {
    fun verifyAnticheat(url: String, data: BackendMessage): DTDVerifyResponse
    fun sendConfigRequest(url: String, data: BackendMessage, configKey: String): ConfigResult
    fun sendUserData(url: String, data: BackendMessage): UserDataResult
    /**
     * Only sendEvents declares JSONException, so callers of it must handle malformed JSON.
     */
    @Throws(JSONException::class)
    fun sendEvents(url: String, data: BackendMessage): EventsResult
    fun fetchConfig(url: String, data: BackendMessage): BackendConfig
    fun sendLogs(url: String, data: BackendMessage): BackendResult
    fun fetchOffer(url: String, data: BackendMessage): ExperimentResult
}
