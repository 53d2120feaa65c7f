/*
 * Removes the named SDK from the shared map, clears it, then unregisters the name.
 */
package unified.vpn.sdk

import kotlinx.coroutines.sync.withLock

internal suspend fun clearInstance(name: String) {
    UnifiedSdkGlobal.mutex.withLock {
        UnifiedSdkGlobal.instance.sdkMap.remove(name)?.clear()
    }
    UnifiedSdkGlobal.instance.unregister(name)
}
