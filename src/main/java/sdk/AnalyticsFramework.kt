package sdk

import abtest.AbTestManager
import abtest.ExperimentController
import abtest.UserChangeHandler
import android.app.Application
import android.content.Context
import app.analytics.bridge.AnalyticsCore
import app.analytics.bridge.AnalyticsFacade
import app.analytics.bridge.ConfigReceiver
import app.device.DeviceInfoProvider
import backend.model.BackendJsonParser
import backend.model.BackendMessage
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.lifecycle.LifecycleRepository
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.network.Network
import com.eltenix.analytics.internal.platform.AdvertisingIdResult
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.storage.ModelRepository
import di.AppRepository
import org.json.JSONObject
import unnamed.BackendClient
import unnamed.IdentifierRequestContentFactory
import java.util.UUID

/**
 * The SDK's entry object: it holds the one facade, and [initialize] builds the SDK behind it.
 */
object AnalyticsFramework {
    const val MANIFEST_VERSION = "1.0.0"
    private const val PREFERENCES = "eltenix_analytics"

    internal val facade = AnalyticsFacade()
    internal val abTestManager = AbTestManager()

    /**
     * Builds the device info, backend client, storage, core and session controller for the app,
     * follows the app's activities, and fetches the config, which the session controller applies.
     * Then the A/B tests start: the remote config is asked for, [remoteConfigListener] hears of it,
     * and the events are matched against the experiments. The hold-up times are in seconds: how long
     * the remote config may take (0: no limit), and an offer until it is received and applied.
     */
    fun initialize(
        context: Context,
        appId: String,
        remoteConfigListener: DTDRemoteConfigListener? = null,
        configHoldUpTime: Double = 0.0,
        activationHoldUpTime: Double = 10.0
    ) {
        val application = context.applicationContext as Application
        val lifecycle = LifecycleRepository(application)
        lifecycle.addLifeCycleListener(facade.lifecycleListener)
        QueueManager.runIncoming {
            val deviceInfo = DeviceInfoProvider(AppRepository(application))
            val backend = BackendClient(Network(), IdentifierRequestContentFactory(), BackendJsonParser())
            val core = AnalyticsCore(appId, backend, ModelRepository(application), deviceId(application), preferences(application))
            facade.core = core
            val applicationData = deviceInfo.applicationData.value
            // Read off the main thread and before the device constants, which copy its tracking flag.
            val advertisingId = deviceInfo.advertisingId.value
            val request = JSONObject()
                .put("appVersion", applicationData.appVersion)
                .put("sdkVersion", MANIFEST_VERSION)
                .put("platform", deviceInfo.deviceConstants.platform)
            if (advertisingId is AdvertisingIdResult.AdvertisingId) request.put("advertisingId", advertisingId.id)
            when (val config = backend.fetchConfig(appId, BackendMessage(request.toString(), core.identifiers()))) {
                is ConfigEntry -> ConfigReceiver(core.sessionController).invoke(config)
                else -> Logger.warning("The config is not received ($config), the default one stays in force")
            }
            val userManager = core.sessionController.userManager
            val services = ServicesFactory(
                application, appId, backend, core::identifiers, { core.userIdentifications = it },
                { userManager.currentUser.idKey }, core, core, deviceInfo, core, configHoldUpTime, activationHoldUpTime
            )
            val controller = ExperimentController(services, core.eventController)
            controller.listener = remoteConfigListener
            services.bind(controller)
            userManager.onUserChanged = UserChangeHandler(controller)
            abTestManager.initialize(controller, lifecycle)
            controller.restoreState()
            controller.prepareConfig()
            controller.watchEvents()
        }
    }

    /** The id this SDK gives the device on first start and keeps in the app's preferences. */
    private fun deviceId(context: Context): String {
        val preferences = preferences(context)
        return preferences.getString("deviceId", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("deviceId", it).apply() }
    }

    private fun preferences(context: Context) = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
}
