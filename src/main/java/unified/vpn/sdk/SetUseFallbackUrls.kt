/*
 * Passes the fallback URL flag on to the shared config source.
 */
package unified.vpn.sdk

internal suspend fun setUseFallbackUrls(enabled: Boolean) {
    UnifiedSdkGlobal.instance.configSource.setUseFallbackUrls(enabled)
}
