/*
 * Gathers app, device, screen and advertising-ID details for IProjectService, each built on first
 * access by a lazy and then cached for the life of the provider. All four read their Context and
 * helpers from the AppRepository passed in, through its app and device scopes and its advertising
 * holder. Failures while reading platform data become empty strings or, for the advertising ID, a
 * typed failure result instead of an exception. The advertising-ID lazy writes AdTrackingFlags,
 * which deviceConstants reads when it is built, so the limit-ad-tracking value in DeviceConstants
 * depends on which of the two is evaluated first.
 */
package app.device

import app.advertising.AdvertisingState
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.RemoteException
import androidx.core.content.ContextCompat
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.platform.AdvertisingIdResult
import com.eltenix.analytics.internal.platform.ApplicationData
import com.eltenix.analytics.internal.platform.DeviceConstants
import com.eltenix.analytics.internal.platform.DeviceResolution
import com.eltenix.analytics.internal.services.IProjectService
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import di.AppRepository
import sdk.AnalyticsFramework
import tracking.AdTrackingFlags
import java.io.IOException
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.math.sqrt

class DeviceInfoProvider(val repository: AppRepository) : IProjectService {
    /**
     * Held as a plain Lazy rather than a delegate, so callers read it through value, and the
     * package info is looked up only on that first read.
     */
    val applicationData = lazy {
        val appScope = repository.appScope()
        val appContext = appScope.appContext
        // An unreadable package info falls back to an empty version name
        val versionName: String = try {
            // A null versionName is also mapped to an empty string by orEmpty.
            appContext.context.packageManager
                .getPackageInfo(appContext.context.packageName, 0).versionName.orEmpty()
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        } catch (e: IllegalStateException) {
            ""
        }

        // Install time and installer come from the app scope's context; the remaining fields are
        // fixed values rather than anything read from the device.
        ApplicationData(
            versionName,
            appContext.context.packageName,
            appContext.installTime(),

            appContext.installer(),
            AnalyticsFramework.MANIFEST_VERSION,
            1,

            "Unity"
        )
    }
    /**
     * Built once per provider, so the random UUID below stays the same for every read from this
     * instance but differs between instances.
     */
    override val deviceConstants by lazy {
        val deviceScope = repository.deviceScope()
        val deviceInfo = deviceScope.deviceInfo
        // The MAC lookup needs ACCESS_WIFI_STATE; without it, with no WifiManager, or when the
        // platform reports null or empty, the value is an empty string.
        val macAddress = if (ContextCompat.checkSelfPermission(
                deviceInfo.context,
                Manifest.permission.ACCESS_WIFI_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val wifiManager =
                deviceInfo.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?

            wifiManager?.let {
                // A RemoteException from the Wi-Fi service is treated like a missing address.
                val mac = try {
                    wifiManager.connectionInfo.macAddress
                } catch (e: RemoteException) {
                    ""
                }
                if (mac.isNullOrEmpty()) {
                    ""
                } else {

                    mac
                }
            } ?: ""
        } else {
            ""
        }
        deviceScope.systemInfo.manufacturer()

        val now = Date()
        // getOffset returns milliseconds, including any daylight saving in force at now; dividing
        // by 1000 gives seconds, so UTC+2 gives 7200000 / 1000 = 7200.
        val timezone =
            TimeZone.getDefault().getOffset(now.time) / 1000
        // The http.agent system property may be absent or unreadable, and each caught failure
        // yields an empty user agent.
        val userAgent = try {
            System.getProperty("http.agent").orEmpty()
        } catch (e: SecurityException) {
            ""
        } catch (e: NullPointerException) {
            ""
        } catch (e: IllegalArgumentException) {
            ""
        }
        // The limit-ad-tracking flag is read as it stands at this moment; only a successful
        // advertisingId lookup updates it, so evaluating advertisingId first gives the newer
        // value.
        DeviceConstants(
            deviceInfo.bundleId(),
            Build.VERSION.RELEASE,
            UUID.randomUUID().toString(),
            AdTrackingFlags.isLimitAdTrackingEnabled,
            Locale.getDefault().language,
            macAddress,
            Build.MANUFACTURER,
            Build.MODEL,
            deviceInfo.deviceType(),
            "Android",
            timezone,
            userAgent
        )
    }
    override val deviceResolution by lazy {
        val deviceScope = repository.deviceScope()
        val deviceInfo = deviceScope.deviceInfo
        val dm = deviceInfo.context.resources.displayMetrics
        // Android density is relative to 160 dpi, so a density of 2.75 gives 440.
        val dpi = (dm.density * 160.0f).toInt()
        val size = deviceInfo.screenMetrics()
        // Physical screen diagonal in inches, rounded to two decimals
        val diagonal = sqrt(
            (size.height / dm.ydpi.toDouble()).pow(2) + (size.width / dm.xdpi.toDouble()).pow(2)
        )
        // Factor is 100, so multiplying, rounding and dividing keeps two decimals.
        val factor = 10.0.pow(2).toLong().toDouble()
        // Example: 2400 px tall at ydpi 400 and 1080 px wide at xdpi 400 give sqrt(6² + 2.7²) ≈
        // 6.5795, so 657.95 rounds to 658 and becomes 6.58.
        val inches = (diagonal * factor).roundToLong().toDouble() / factor
        // The size string puts the longer side first, so portrait and landscape both give
        // 2400x1080.
        DeviceResolution(
            dpi,
            inches,
            "${max(size.width, size.height).toInt()}x${min(size.width, size.height).toInt()}"
        )
    }
    /**
     * The Play Services lookup runs on the first value read and its outcome, success or failure,
     * is cached; that read must happen off the main thread, or the library throws
     * IllegalStateException and CalledOnMainThread is cached.
     */
    val advertisingId: Lazy<AdvertisingIdResult> =
        lazy {
            val advertisingScope = repository.advertisingHolder
            val context: Context = advertisingScope.value.contextHolder.context
            // The specific catches must stay ahead of the general Exception catch, which turns any
            // other failure into UnhandledException.
            val state: AdvertisingState = try {
                val info: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                AdvertisingState.GoogleAdvertisingId(info.id, info.isLimitAdTrackingEnabled)
            } catch (e: IOException) {
                Logger.warning("advertisingId is not available", e)
                AdvertisingState.ConnectionFailed
            } catch (e: IllegalStateException) {
                Logger.warning("advertisingId is not available", e)
                AdvertisingState.CalledOnMainThread
            } catch (e: GooglePlayServicesNotAvailableException) {
                Logger.warning("advertisingId is not available" + "\n\tGoogle Play Services Not Available")
                AdvertisingState.PlayServicesNotAvailable
            } catch (e: GooglePlayServicesRepairableException) {
                Logger.warning("advertisingId is not available" + "\n\tGoogle Play Services Repairable")
                AdvertisingState.PlayServicesRepairable
            } catch (e: ClassNotFoundException) {
                Logger.warning("advertisingId is not available", e)
                AdvertisingState.ClientLibraryNotFound
            } catch (e: Exception) {
                Logger.warning("advertisingId is not available")
                AdvertisingState.UnhandledException
            }
            // Failed lookups leave the shared flag at its previous value.
            if (state is AdvertisingState.GoogleAdvertisingId) AdTrackingFlags.isLimitAdTrackingEnabled = state.isLimitAdTrackingEnabled
            // Each internal state is translated into the matching public AdvertisingIdResult.
            when (state) {
                is AdvertisingState.GoogleAdvertisingId -> AdvertisingIdResult.AdvertisingId(
                    state.token,
                    state.isLimitAdTrackingEnabled
                )

                is AdvertisingState.ConnectionFailed -> AdvertisingIdResult.GooglePlayServiceConnectionFailed
                is AdvertisingState.CalledOnMainThread -> AdvertisingIdResult.CalledOnMainThread
                is AdvertisingState.PlayServicesNotAvailable -> AdvertisingIdResult.GooglePlayNotInstalled
                is AdvertisingState.PlayServicesRepairable -> AdvertisingIdResult.GooglePlayRecoverableError
                is AdvertisingState.ClientLibraryNotFound -> AdvertisingIdResult.AdvertisingIdClientLibraryNotFound
                is AdvertisingState.UnhandledException -> AdvertisingIdResult.UnhandledException
            }
        }
}
