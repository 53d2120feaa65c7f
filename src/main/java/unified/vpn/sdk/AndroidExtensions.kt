package unified.vpn.sdk

import android.app.Application
import android.content.Context

object AndroidExtensions {
    /**
     * The app's version name and code; ("", 0) when the package can't be read.
     */
    @JvmStatic
    fun getAppVersion(context: Context): Pair<String, Long> {
        // Any failure, such as a missing package, yields ("", 0) instead of throwing.
        return runCatching {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            (info.versionName ?: "") to info.longVersionCode
        }.getOrDefault("" to 0L)
    }
}

/**
 * The VPN service runs in the app's ":vpn" process.
 */
val Context.isVpnProcess: Boolean
    get() = Application.getProcessName() == "$packageName:vpn"

/**
 * True only in the process named exactly after the package, never in the ":vpn" one.
 */
val Context.isMainProcess: Boolean
    get() = Application.getProcessName() == packageName
