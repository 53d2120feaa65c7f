/*
 * Removes a VPN call listener on a background coroutine, so removal may complete after this call
 * returns.
 */
package unified.vpn.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun UnifiedSdk.Companion.removeVpnCallListener(listener: VpnCallback<*>) {
    CoroutineScope(Dispatchers.Default).launch {
        UnifiedSdkGlobal.removeVpnCallListener(listener)
    }
}
