/*
 * Tests BackendClient against a local BackendStub that is started before each test, with its URL
 * passed through the eltenix.backend.host system property. Each call sends a BackendMessage that
 * msg builds from a JSON body and identifiers for a device and an optional user. Each test checks
 * the typed result the client parses from the stub's answer. Further tests cover the status
 * mapping in NetworkRequest, the Base64 identifier headers, the failure value each call gives when
 * the host is down, and what BackendJsonParser makes of bodies that are not JSON.
 */
package unnamed

import backend.model.BackendJsonParser
import backend.model.BackendMessage
import backend.model.BackendUserDataUnknown
import backend.model.ConfigResult
import backend.model.ExperimentsFailure
import backend.model.ExperimentsNotReady
import backend.model.ExperimentsResult
import backend.model.RequestContent
import backend.model.SummaryBackendData
import backend.model.UserDataFailed
import backend.model.UserDataResponse
import com.eltenix.analytics.external.anticheat.DTDReceiptStatus
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.backend.ConfigErr
import com.eltenix.analytics.internal.backend.ConfigNoConnection
import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.network.Network
import com.eltenix.analytics.internal.network.Response
import http.method.HttpMethod
import network.request.HostUrlBuilder
import network.request.NetworkRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendStub

@RunWith(RobolectricTestRunner::class)
class BackendClientTest {
    private val stub = BackendStub()
    private val client = BackendClient(Network(), IdentifierRequestContentFactory(), BackendJsonParser())

    private fun msg(data: String = "{}", device: String = "dev-1", user: String? = null) =
        BackendMessage(data, Identifiers(device, userId = user))

    @Before fun setUp() { System.setProperty("eltenix.backend.host", stub.start().url) }
    @After fun tearDown() { stub.stop(); System.clearProperty("eltenix.backend.host") }

    @Test fun configComesFromTheBackendsData() {
        stub.config = JSONObject().put("eventParamsCount", 7)
        // The stub's eventParamsCount of 7 comes back as a ConfigEntry built from 7.
        assertEquals(ConfigEntry(7), client.fetchConfig("app", msg()))
    }

    @Test fun reportIsKeptWithItsDecodedDevice() {
        assertEquals(ConfigResult.ConfigSuccess, client.sendReport("app", msg("""{"e":1}"""), "r1"))
        assertEquals(listOf("app" to "dev-1"), stub.reports.map { it.appId to it.deviceId })
        // An app id with a space and an & reaches the stub unchanged, so it is escaped as one
        // query value instead of splitting into extra params.
        client.sendReport("my app&x=1", msg(), "r2")
        assertEquals("my app&x=1", stub.reports.last().appId)
    }

    @Test fun messagingConfigGivesTheCategories() {
        val config = client.fetchMessagingConfig("app", msg())
        assertEquals(stub.categories, config.categories)
    }

    @Test fun userDataGivesTimestampCountryAndExperiments() {
        val r = client.fetchRemoteConfig("app", msg()) as UserDataResponse
        assertEquals(1L, r.timestamp)
        assertEquals("US", r.properties?.country)
        assertEquals(listOf(1L to true), r.entries.map { it.id to it.active })
    }

    @Test fun identificationAssignsIdsPerDevice() {
        // The first identification for dev-1 is a new user whose firstVersion is the appVersion
        // from the body.
        val first = client.sendIdentification("app", msg("""{"appVersion":"1.2"}""")) as SummaryBackendData
        val again = client.sendIdentification("app", msg()) as SummaryBackendData
        val other = client.sendIdentification("app", msg(device = "dev-2")) as SummaryBackendData
        assertEquals(true, first.userData.isNewUser)
        assertEquals("1.2", first.userData.firstVersion)
        assertEquals(false, again.userData.isNewUser)
        // A repeat call from the same device gets the same identifications and is not new, while
        // another device gets a different eltenixId.
        assertEquals(first.userIdentifications, again.userIdentifications)
        assertNotEquals(first.userIdentifications.eltenixId, other.userIdentifications.eltenixId)
    }

    @Test fun offerGivesTheDevicesGroupOrNotReady() {
        val offer = client.fetchOffer("app", msg("""{"experiments":[1]}""")) as ExperimentsResult
        assertEquals(1L, offer.experiments.single().id)
        // Only membership in A or B is checked for the group.
        assertTrue(offer.experiments.single().group in setOf("A", "B"))
        // With offerReady off, the stub's answer maps to ExperimentsNotReady instead of a result.
        stub.offerReady = false
        assertEquals(ExperimentsNotReady, client.fetchOffer("app", msg("""{"experiments":[1]}""")))
    }

    @Test fun receiptIsNotValid() {
        assertEquals(DTDReceiptStatus.ReceiptNotValid,
            client.verifyAnticheat("app", msg("""{"receipt":"r"}""")).receiptStatus)
    }

    @Test fun networkRequestOn200And422AndErrorStatus() {
        fun send(path: String, headers: Map<String, String>) = NetworkRequest(
            HostUrlBuilder(stub.url + path).apply { setQueryParam("appId", "app") },
            HttpMethod.POST, RequestContent("{}", headers), "").send()
        val id = mapOf("DeviceId" to "dev-1", "X-Id-Encoding" to "base64")
        assertTrue(send("/v2/analytics/config", id) is Response.ResponseResult)
        // The identification path without identifier headers answers 422, which becomes
        // DoNotRetryIdentification.
        assertEquals(Response.DoNotRetryIdentification(422), send("/v2/analytics/identification", emptyMap()))
        // Any other error status is kept as the ResponseError's code, 404 for an unknown path.
        assertEquals(404, (send("/v2/unknown", id) as Response.ResponseError).responseCode)
    }

    @Test fun identifierHeadersGoInBase64() {
        client.sendReport("app", msg(user = "user-7"), "r1")
        val report = stub.reports.single()
        // The headers hold the Base64 form of dev-1 and user-7, and the stub reads the user id
        // back out.
        assertEquals("ZGV2LTE=", report.headers["DeviceId"])
        assertEquals("dXNlci03", report.headers["UserId"])
        assertEquals("user-7", report.userId)
    }

    @Test fun unreachableHostGivesEachCallsFailure() {
        // Stopping the stub first makes every call hit a closed host, and each call maps that to
        // its own failure value.
        stub.stop()
        assertEquals(ConfigNoConnection, client.fetchConfig("app", msg()))
        assertEquals(ConfigResult.ConfigFailure, client.sendReport("app", msg(), "r1"))
        assertEquals(UserDataFailed, client.fetchRemoteConfig("app", msg()))
        assertEquals(ExperimentsFailure, client.fetchOffer("app", msg()))
        assertEquals(DTDReceiptStatus.ReceiptInternalError, client.verifyAnticheat("app", msg()).receiptStatus)
    }

    @Test fun malformedBodies() {
        // A report whose body is not JSON gives ConfigFailure.
        assertEquals(ConfigResult.ConfigFailure, client.sendReport("app", msg("not json"), "r1"))
        val parser = BackendJsonParser()
        assertEquals(ConfigErr, parser.getConfig("<html>"))
        assertEquals(UserDataFailed, parser.getUserData("<html>"))
        assertEquals(BackendUserDataUnknown, parser.getIdentification("<html>"))
        assertEquals(ExperimentsFailure, parser.getExperiments("<html>"))
    }
}
