/*
 * Reads the current VPN state asynchronously and returns at once; the callback later runs on a
 * Default-dispatcher thread.
 */
package unified.vpn.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun UnifiedSdk.Companion.getVpnState(callback: Callback<VpnState>) {
    CoroutineScope(Dispatchers.Default).launch {
        try {
            callback.success(UnifiedSdkGlobal.getVpnState())
        } catch (e: VpnException) {
            // Only VpnException is routed to failure.
            callback.failure(e)
        }
    }
}
