/*
 * STAND-IN, not the product's backend: a small HTTP server for tests and the example, on a free
 * loopback port, with one handler for each endpoint that unnamed.BackendClient calls. It answers
 * from the data it holds (config, experiments, push categories) and from the request (app id,
 * identifier headers, body), assigns ids per device, picks each device's experiment group, and
 * keeps and prints the reports it receives. Point the SDK at it with the system property
 * eltenix.backend.host = url.
 */
package stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import messaging.MessagingButton
import messaging.MessagingCategory
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.Collections
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class BackendStub {
    /** A report as received: the app, the decoded device and user ids, the raw headers and the body. */
    data class Report(
        val appId: String,
        val deviceId: String,
        val userId: String?,
        val headers: Map<String, String>,
        val body: String
    )

    private class Request(
        val appId: String,
        val deviceId: String,
        val userId: String?,
        val headers: Map<String, String>,
        val body: String
    )

    private class Device(val eltenixId: Long, val created: Long, val firstVersion: String?)

    /** Settings answered by /v2/analytics/config, as the flat JSON object it sends. */
    @Volatile var config: JSONObject = JSONObject().put("eventParamsCount", 20)

    /**
     * The experiments, in the form /v2/remoteconfig/experiments sends them. An experiment's groups
     * are the keys of its parameters' "values".
     */
    @Volatile var experiments: JSONArray = JSONArray().put(
        JSONObject()
            .put("id", 1).put("active", true).put("creationDate", 1_700_000_000_000L)
            .put("updateDate", 1_700_000_000_000L).put("completionDate", 0).put("isTesting", false)
            .put("parameters", JSONArray().put(
                JSONObject().put("key", "color").put("values", JSONObject().put("A", "red").put("B", "blue"))
            ))
            .put("conditions", JSONArray())
    )

    /** Version of the experiments data, sent as the remote config's timestamp. */
    @Volatile var projectVersion: Long = 1

    /** Country sent in the user properties. */
    @Volatile var country: String? = "US"

    /** Push categories answered by /v2/messaging/config, and their version. */
    @Volatile var categories: List<MessagingCategory> = listOf(
        MessagingCategory("reply", listOf(MessagingButton("open", "foreground", "Open")))
    )
    @Volatile var categoriesVersion: Long = 1

    /** When set, identification asks the device to retry after this many milliseconds. */
    @Volatile var identificationRetryAfter: Long? = null

    /** When false, offers answer that the experiments are not ready yet. */
    @Volatile var offerReady: Boolean = true

    /** Reports received, in order. */
    val reports: MutableList<Report> = Collections.synchronizedList(ArrayList())

    private val devices = ConcurrentHashMap<String, Device>()
    private val users = ConcurrentHashMap<String, Long>()
    private val lastId = AtomicLong()
    private var server: HttpServer? = null

    /** Base URL, such as http://127.0.0.1:PORT, once started. */
    val url: String
        get() = "http://127.0.0.1:${checkNotNull(server) { "backend stand-in not started" }.address.port}"

    fun start(): BackendStub {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.handle("/v2/analytics/config") { 200 to config.toString() }
        http.handle("/v2/analytics/report", ::report)
        http.handle("/v2/messaging/config") { 200 to messaging() }
        http.handle("/v2/remoteconfig/experiments") { 200 to remoteConfig() }
        http.handle("/v2/analytics/identification", ::identification)
        http.handle("/v2/remoteconfig/offer", ::offer)
        http.handle("/v2/verify/payment", ::verify)
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun report(request: Request): Pair<Int, String> {
        try {
            JSONObject(request.body)
        } catch (e: JSONException) {
            return 400 to JSONObject().put("error", "report is not a JSON object").toString()
        }
        val report = Report(request.appId, request.deviceId, request.userId, request.headers, request.body)
        reports.add(report)
        println("[backend stand-in] report ${reports.size} from app ${report.appId}, device ${report.deviceId}: ${report.body}")
        return 200 to JSONObject().put("received", reports.size).toString()
    }

    private fun messaging(): String {
        val jsonCategories = JSONArray()
        for (category in categories) {
            val buttons = JSONArray()
            category.buttons.forEach {
                buttons.put(JSONObject().put("id", it.id).put("activationMode", it.activationMode).put("text", it.text))
            }
            jsonCategories.put(JSONObject().put("id", category.id).put("buttons", buttons))
        }
        return JSONObject().put("pushCategories",
            JSONObject().put("version", categoriesVersion).put("categories", jsonCategories)).toString()
    }

    private fun remoteConfig(): String = JSONObject()
        .put("timestamp", projectVersion)
        .put("userProperties", JSONObject().put("country", country ?: JSONObject.NULL))
        .put("experiments", experiments)
        .toString()

    /** Gives the device its ids (the same ones on every call); a user id shares one cross-platform id. */
    private fun identification(request: Request): Pair<Int, String> {
        identificationRetryAfter?.let { return 200 to JSONObject().put("retryAfter", it).toString() }
        var isNew = false
        val device = devices.computeIfAbsent(request.deviceId) {
            isNew = true
            Device(lastId.incrementAndGet(), System.currentTimeMillis(), bodyJson(request)?.optString("appVersion", "")?.ifEmpty { null })
        }
        val crossId = request.userId?.let { users.computeIfAbsent(it) { device.eltenixId } } ?: device.eltenixId
        val userData = JSONObject().put("created", device.created).put("isNewUser", isNew)
        device.firstVersion?.let { userData.put("firstVersion", it) }
        return 200 to JSONObject()
            .put("eltenixId", device.eltenixId)
            .put("crossPlatformEltenixId", crossId)
            .put("eltenixIdTimestamp", device.created)
            .put("userData", userData)
            .toString()
    }

    /**
     * The body names the experiments the device is suitable for: {"experiments": [ids]}. Each
     * active one among them is offered with the device's group.
     */
    private fun offer(request: Request): Pair<Int, String> {
        if (!offerReady) return 200 to JSONObject().put("status", "notReady").toString()
        val asked = bodyJson(request)?.optJSONArray("experiments")
        val askedIds = (0 until (asked?.length() ?: 0)).map { asked!!.getLong(it) }.toSet()
        val involved = JSONArray()
        for (i in 0 until experiments.length()) {
            val experiment = experiments.getJSONObject(i)
            val id = experiment.getLong("id")
            val groups = groupsOf(experiment)
            if (id !in askedIds || !experiment.optBoolean("active", false) || groups.isEmpty()) continue
            val group = groups[Math.floorMod("${request.deviceId}:$id".hashCode(), groups.size)]
            involved.put(JSONObject().put("id", id).put("group", group))
        }
        return 200 to JSONObject().put("status", "ready").put("experiments", involved).toString()
    }

    /** No store stands behind this stand-in, so no purchase is confirmed: every receipt is not valid. */
    private fun verify(request: Request): Pair<Int, String> {
        val receipt = bodyJson(request)?.optString("receipt", "") ?: ""
        val answer = if (receipt.isEmpty()) JSONObject().put("status", 2).put("verificationResult", "no receipt in the request")
        else JSONObject().put("status", 1).put("verificationResult", "no purchase matches the receipt")
        return 200 to answer.toString()
    }

    private fun groupsOf(experiment: JSONObject): List<String> {
        val groups = sortedSetOf<String>()
        val parameters = experiment.optJSONArray("parameters") ?: JSONArray()
        for (i in 0 until parameters.length()) {
            parameters.getJSONObject(i).optJSONObject("values")?.keys()?.forEach { groups.add(it) }
        }
        return groups.toList()
    }

    private fun bodyJson(request: Request): JSONObject? = try {
        JSONObject(request.body)
    } catch (e: JSONException) {
        null
    }

    /** Requests without an appId or a DeviceId are refused with 422, like a request to identify no one. */
    private fun HttpServer.handle(path: String, answer: (Request) -> Pair<Int, String>) {
        createContext(path) { exchange ->
            val (code, text) = try {
                read(exchange)?.let(answer) ?: (422 to JSONObject().put("error", "appId and DeviceId are required").toString())
            } catch (e: Exception) {
                500 to JSONObject().put("error", e.toString()).toString()
            }
            val bytes = text.toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-type", "application/json")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    private fun read(exchange: HttpExchange): Request? {
        val headers = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
        exchange.requestHeaders.forEach { (name, values) -> headers[name] = values.first() }
        val body = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        val appId = exchange.requestURI.rawQuery?.split("&")
            ?.map { it.split("=", limit = 2) }?.firstOrNull { it[0] == "appId" }?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8") }
        val base64 = headers["X-Id-Encoding"].equals("base64", ignoreCase = true)
        fun id(name: String) = headers[name]?.let { if (base64) String(Base64.getDecoder().decode(it), Charsets.UTF_8) else it }
        val deviceId = id("DeviceId")
        if (appId.isNullOrEmpty() || deviceId.isNullOrEmpty()) return null
        return Request(appId, deviceId, id("UserId"), headers, body)
    }
}
