/*
 * Removes a state listener in the background, after this call returns, by passing a new
 * StateVpnListener wrapped around it.
 */
package unified.vpn.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun UnifiedSdk.Companion.removeVpnStateListener(listener: VpnStateListener) {
    CoroutineScope(Dispatchers.Default).launch {
        UnifiedSdkGlobal.removeVpnStateListener(StateVpnListener(listener))
    }
}
