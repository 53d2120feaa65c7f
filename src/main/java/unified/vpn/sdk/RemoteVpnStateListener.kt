/*
 * Callback for a new VPN state, along with the error that came with it, if any.
 */
package unified.vpn.sdk

interface RemoteVpnStateListener {
    fun vpnStateChanged(state: VpnState, ex: Throwable?)
}
