package di

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import app.advertising.ContextHolder
import app.version.Size

/**
 * Hands out the platform lookups the SDK reads, grouped by what they describe, all over the
 * application's context.
 */
class AppRepository(context: Context) {
    private val context: Context = context.applicationContext ?: context
    private val appScope by lazy { AppScope(AppContext(this.context)) }
    private val deviceScope by lazy { DeviceScope(DeviceInfo(this.context), SystemInfo()) }

    internal val advertisingHolder: Lazy<AdvertisingScope> = lazy { AdvertisingScope(ContextHolder(this.context)) }

    fun appScope(): AppScope = appScope

    fun deviceScope(): DeviceScope = deviceScope
}

class AppScope(val appContext: AppContext)

class DeviceScope(val deviceInfo: DeviceInfo, val systemInfo: SystemInfo)

internal class AdvertisingScope(val contextHolder: ContextHolder)

/** The host application as installed. */
class AppContext(val context: Context) {
    /** When the app was first installed, in milliseconds since the epoch; null if the package is unknown. */
    fun installTime(): Long? = try {
        context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /** The package of the store that installed the app; null if installed otherwise or unknown. */
    fun installer(): String? = try {
        val pm = context.packageManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pm.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            @Suppress("DEPRECATION")
            pm.getInstallerPackageName(context.packageName)
        }
    } catch (e: PackageManager.NameNotFoundException) {
        null
    } catch (e: IllegalArgumentException) {
        null
    }
}

/** The device the app runs on. */
class DeviceInfo(val context: Context) {
    fun bundleId(): String = context.packageName

    /** "tablet" when the smallest screen side is at least 600dp, else "phone". */
    fun deviceType(): String =
        if (context.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "phone"

    /** The whole screen's size in pixels, system bars included. */
    fun screenMetrics(): Size {
        val metrics = DisplayMetrics()
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        @Suppress("DEPRECATION")
        displayManager.getDisplay(Display.DEFAULT_DISPLAY).getRealMetrics(metrics)
        return Size(metrics.widthPixels.toDouble(), metrics.heightPixels.toDouble())
    }
}

class SystemInfo {
    fun manufacturer(): String = Build.MANUFACTURER
}
