/*
 * Receives VPN state changes and VpnException errors through separate calls.
 */
package unified.vpn.sdk

interface VpnStateListener {
    fun vpnStateChanged(state: VpnState)

    fun vpnError(e: VpnException)
}
