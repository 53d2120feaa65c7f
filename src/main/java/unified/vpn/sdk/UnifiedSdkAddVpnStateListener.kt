package unified.vpn.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun UnifiedSdk.Companion.addVpnStateListener(
    stateVpnListener: StateVpnListener
) {
    // Registration runs on a background coroutine, so it can finish after this function has
    // returned.
    CoroutineScope(Dispatchers.Default).launch {
        UnifiedSdkGlobal.addVpnStateListener(stateVpnListener)
        // Hand the current state to the newly added listener right away
        UnifiedSdk.getVpnState(AddVpnStateListenerCallback(stateVpnListener))
    }
}
