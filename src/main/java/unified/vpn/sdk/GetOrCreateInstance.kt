/*
 * Returns the cached SDK for a name, or builds, registers and caches a new one while holding the
 * mutex.
 */
package unified.vpn.sdk

import kotlinx.coroutines.sync.withLock

internal suspend fun getInstance(
    name: String,
    clientInfo: ClientInfo,
    config: UnifiedSdkConfig
): UnifiedSdkConcrete {
    return UnifiedSdkGlobal.mutex.withLock {
        // An existing entry is returned as is, so a later clientInfo or config for that name is
        // ignored.
        UnifiedSdkGlobal.instance.sdkMap[name] ?: UnifiedSdkConcrete(
            info = clientInfo,
            settings = config,
            localConfigSource = UnifiedSdkGlobal.instance.configSource
        ).apply {
            UnifiedSdkGlobal.instance.registered(name, clientInfo.carrierId)
            UnifiedSdkGlobal.instance.sdkMap[name] = this
        }
    }
}
