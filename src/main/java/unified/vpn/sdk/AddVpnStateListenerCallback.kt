/*
 * Hands the result of adding a VPN state listener back to that listener, passing success or
 * failure through UnifiedSdkGlobal.CALLBACK_EXECUTOR.
 */
package unified.vpn.sdk

class AddVpnStateListenerCallback(
    private val stateVpnListener: StateVpnListener,
): Callback<VpnState> {

    override fun success(data: VpnState) {
        UnifiedSdkGlobal.CALLBACK_EXECUTOR.execute {
            stateVpnListener.initialState(data)
        }
    }

    override fun failure(e: VpnException) {
        UnifiedSdkGlobal.CALLBACK_EXECUTOR.execute {
            stateVpnListener.vpnError(e)
        }
    }

}
