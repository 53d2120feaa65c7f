/*
 * Passes the reconnection flag on to the shared config source.
 */
package unified.vpn.sdk

internal suspend fun setReconnectionEnabled(enabled: Boolean) {
    UnifiedSdkGlobal.instance.configSource.setReconnectionEnabled(enabled)
}
