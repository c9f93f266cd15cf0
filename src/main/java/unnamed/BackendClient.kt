/*
 * Implements the backend API by sending one POST per operation to its own path under a shared base
 * URL, then mapping the network layer's response variants to that operation's result type. Every
 * method runs the same steps in order: build a request from the network, add the appId query
 * parameter, attach content built by the content factory from the message's data and identifiers,
 * send, and branch on the response. Most success bodies go to the JSON parser, but messaging
 * config and receipt verification parse JSON inline. Non-success responses become failure values,
 * several of them logged, and only receipt verification wraps sending and parsing in a try block.
 */
package unnamed

import backend.model.BackendApi
import backend.model.BackendMessage
import backend.model.BackendResponses
import backend.model.BackendResult
import backend.model.BackendSuccess
import backend.model.BackendUserDataCanceled
import backend.model.BackendUserDataErrorWithResponse
import backend.model.BackendUserDataUnknown
import backend.model.ConfigResult
import backend.model.ExperimentResult
import backend.model.ExperimentsFailure
import backend.model.ExperimentsUnavailable
import backend.model.UserDataEmpty
import backend.model.UserDataFailed
import backend.model.UserDataResult

import com.eltenix.analytics.external.anticheat.DTDReceiptStatus
import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.backend.ConfigErr
import com.eltenix.analytics.internal.backend.ConfigNoConnection
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.network.INetwork
import com.eltenix.analytics.internal.network.Response

import messaging.MessagingButton
import messaging.MessagingCategory
import messaging.MessagingConfig

import java.util.ArrayList

import org.json.JSONObject

class BackendClient(
    val network: INetwork,
    val contentFactory: RequestContentFactory,
    val jsonParser: BackendResponses
) : BackendApi {

    /**
     * Computed again on every request, so a change to the property takes effect on the next call.
     * An override is used exactly as given, with no scheme added and no trailing slash trimmed, so
     * a value ending in a slash yields a double slash before each path.
     */
    fun baseUrl(): String {
        // Optional host and path overrides: the host comes from the system property eltenix.backend.host (empty when unset), the path is empty
        val customHost = System.getProperty("eltenix.backend.host", "")
        val customPath = ""
        var base = ""
        if (customHost.isNotEmpty()) base = customHost
        // An unset property gives the empty default, so both unset and empty fall back to the
        // built-in host.
        if (base.isEmpty()) base = "https://statgw.eltenix.com"

        if (customPath.isNotEmpty()) {
            base += customPath
        }
        return base
    }

    /**
     * A body is handed to the parser; data-read errors, a null connection and HTTP errors all
     * become ConfigNoConnection, and any other response variant yields ConfigErr.
     */
    override fun fetchConfig(appId: String, message: BackendMessage): BackendConfig {
        val builder = network.post("${baseUrl()}/v2/analytics/config")
        builder.setQueryParam("appId", appId)
        builder.setContent(contentFactory.buildContent(message.data, message.identifiers))
        val r = builder.build().send()
        return when (r) {
            is Response.ResponseResult -> run {
                jsonParser.getConfig(r.result)
            }
            is Response.ResponseDataReadError -> ConfigNoConnection
            is Response.ResponseConnectionNull -> ConfigNoConnection
            is Response.ResponseError -> run {
                // Only the HTTP error branch logs, with status code and message.
                Logger.error("${r.responseCode} ${r.responseMessage}")
                ConfigNoConnection
            }
            else -> ConfigErr
        }
    }

    /**
     * Success means only that a ResponseResult arrived, since its body is never read; every other
     * variant yields ConfigFailure.
     */
    override fun sendReport(appId: String, message: BackendMessage, reportUuid: String): ConfigResult {
        val builder = network.post("${baseUrl()}/v2/analytics/report")
        builder.setQueryParam("appId", appId)
        builder.setContent(contentFactory.buildContent(message.data, message.identifiers))
        // The same uuid appears in the failure logs below, which ties a failed attempt to this
        // report.
        builder.setRequestIdentifier(reportUuid)
        val r = builder.build().send()
        return when (r) {
            is Response.ResponseError -> run {
                // The failed package is logged before the status line.
                Logger.error(r.failedPackage)
                Logger.error("Failed to send Report [${reportUuid}] with status code: ${r.responseCode} ${r.responseMessage}")
                ConfigResult.ConfigFailure
            }
            is Response.ResponseResult -> run {
                ConfigResult.ConfigSuccess
            }
            is Response.ResponseDataReadError -> run {
                Logger.error("Report [${reportUuid}] submission failed: ${r.message}")
                ConfigResult.ConfigFailure
            }
            else -> ConfigResult.ConfigFailure
        }
    }

    /**
     * Any non-result response yields an empty MessagingConfig. Parsing uses the throwing get
     * accessors with no try block, so a missing key or wrong type raises a JSONException out of
     * this method.
     */
    override fun fetchMessagingConfig(appId: String, message: BackendMessage): MessagingConfig {
        val builder = network.post("${baseUrl()}/v2/messaging/config")
        builder.setQueryParam("appId", appId)
        builder.setContent(contentFactory.buildContent(message.data, message.identifiers))
        val r = builder.build().send()
        return when (r) {
            is Response.ResponseResult -> run {
                val config = MessagingConfig()
                val jsonObj = JSONObject(r.result).getJSONObject("pushCategories")
                // The value is not kept, but the call still requires a numeric version key, or
                // parsing throws.
                jsonObj.getLong("version")
                val jsonCategories = jsonObj.getJSONArray("categories")
                val categoriesCount = jsonCategories.length()
                if (categoriesCount > 0) {
                    for (i in 0 until categoriesCount) {
                        val category = jsonCategories.getJSONObject(i)
                        val id = category.getString("id")
                        val jsonCategoryButtons = category.getJSONArray("buttons")
                        val buttons = ArrayList<MessagingButton>()
                        val buttonsCount = jsonCategoryButtons.length()
                        if (buttonsCount > 0) {
                            for (j in 0 until buttonsCount) {
                                // The cast means a non-object element throws ClassCastException
                                // rather than JSONException.
                                val button = jsonCategoryButtons.get(j) as JSONObject
                                val buttonId = button.getString("id")
                                val activationMode = button.getString("activationMode")
                                // The button's text field is passed as the action argument of
                                // MessagingButton.
                                val action = button.getString("text")
                                buttons.add(MessagingButton(buttonId, activationMode, action))
                            }
                        }
                        // Categories keep the JSON array order, and a category whose buttons array
                        // is empty is still added, with an empty list.
                        val messagingCategory = MessagingCategory(id, buttons)
                        config.categories.add(messagingCategory)
                    }
                }
                config
            }
            else -> MessagingConfig()
        }
    }

    /**
     * Each failure variant, including DoNotRetryIdentification, gives UserDataFailed, while any
     * unmatched variant gives UserDataEmpty.
     */
    override fun fetchRemoteConfig(appId: String, message: BackendMessage): UserDataResult {
        val builder = network.post("${baseUrl()}/v2/remoteconfig/experiments")
        builder.setQueryParam("appId", appId)
        builder.setContent(contentFactory.buildContent(message.data, message.identifiers))
        val r = builder.build().send()
        return when (r) {
            is Response.ResponseResult -> jsonParser.getUserData(r.result)
            is Response.DoNotRetryIdentification -> UserDataFailed
            is Response.ResponseDataReadError -> UserDataFailed
            is Response.ResponseConnectionNull -> UserDataFailed
            is Response.ResponseError -> {
                // HTTP errors are logged before mapping to the same failure as the other branches.
                Logger.error("${r.responseCode} ${r.responseMessage}")
                UserDataFailed
            }
            else -> UserDataEmpty
        }
    }

    /**
     * Each variant gets its own result, so callers can tell a do-not-retry cancellation, an
     * unreadable body and an HTTP error with code and message apart. Any unmatched variant, a null
     * connection among them, falls through to BackendSuccess.
     */
    override fun sendIdentification(appId: String, message: BackendMessage): BackendResult {
        val builder = network.post("${baseUrl()}/v2/analytics/identification")
        builder.setQueryParam("appId", appId)
        builder.setContent(contentFactory.buildContent(message.data, message.identifiers))
        val identification = builder.build().send()
        return when (identification) {
            is Response.ResponseResult -> jsonParser.getIdentification(identification.result)
            is Response.DoNotRetryIdentification -> BackendUserDataCanceled
            is Response.ResponseDataReadError -> BackendUserDataUnknown
            is Response.ResponseError -> BackendUserDataErrorWithResponse(identification.responseCode, identification.responseMessage)
            else -> BackendSuccess
        }
    }

    /**
     * Read errors, a null connection and HTTP errors map to ExperimentsFailure; any other variant
     * maps to ExperimentsUnavailable.
     */
    override fun fetchOffer(appId: String, message: BackendMessage): ExperimentResult {
        val builder = network.post("${baseUrl()}/v2/remoteconfig/offer")
        builder.setQueryParam("appId", appId)
        builder.setContent(contentFactory.buildContent(message.data, message.identifiers))
        val r = builder.build().send()
        return when (r) {
            is Response.ResponseResult -> jsonParser.getExperiments(r.result)
            is Response.ResponseDataReadError -> ExperimentsFailure
            is Response.ResponseConnectionNull -> ExperimentsFailure
            is Response.ResponseError -> {
                Logger.error("${r.responseCode} ${r.responseMessage}")
                ExperimentsFailure
            }
            else -> ExperimentsUnavailable
        }
    }

    /**
     * The request is built before the try block, while sending and JSON parsing happen inside it,
     * so malformed JSON or a missing status key ends as ReceiptInternalError rather than an
     * exception.
     */
    override fun verifyAnticheat(appId: String, message: BackendMessage): DTDVerifyResponse {
        val requestMaker = network.post("${baseUrl()}/v2/verify/payment")
        requestMaker.setQueryParam("appId", appId)
        requestMaker.setContent(contentFactory.buildContent(message.data, message.identifiers))
        val request = requestMaker.build()
        try {
            val r = request.send()
            when (r) {
                is Response.ResponseResult -> {
                    val json = JSONObject(r.result)
                    // The status key is required; getLong throws when it is absent, and the catch
                    // below turns that into an internal error.
                    val status = json.getLong("status")
                    // A missing or JSON-null verificationResult becomes an empty string, so on
                    // this path the response always carries non-null text.
                    val result = if (json.isNull("verificationResult")) "" else json.getString("verificationResult")

                    // Status 0 maps to valid, 1 to not valid, and 2 or any other number to server
                    // error; a status of 5, for example, gives ReceiptServerError.
                    val receiptStatus = when (status) {
                        0L -> DTDReceiptStatus.ReceiptValid
                        1L -> DTDReceiptStatus.ReceiptNotValid
                        2L -> DTDReceiptStatus.ReceiptServerError
                        else -> DTDReceiptStatus.ReceiptServerError
                    }

                    val response = DTDVerifyResponse(receiptStatus, result)
                    Logger.info("[Backend Module] Receipt verification result: \n\t$response", null)
                    return response
                }
                is Response.ResponseError -> {
                    Logger.error("[Backend Module] Failed to send receipt, status code: ${r.responseCode}")
                    // An HTTP error counts as a server error with a null result, while every other
                    // non-result variant counts as an internal error.
                    return DTDVerifyResponse(DTDReceiptStatus.ReceiptServerError, null)
                }
                else -> {
                    Logger.error("[Backend Module] Failed to send receipt")
                    return DTDVerifyResponse(DTDReceiptStatus.ReceiptInternalError, null)
                }
            }
        } catch (e: Exception) {
            Logger.error("[Backend Module] Can't build request for verification of receipt. Error:", e)
            return DTDVerifyResponse(DTDReceiptStatus.ReceiptInternalError, null)
        }
    }
}
