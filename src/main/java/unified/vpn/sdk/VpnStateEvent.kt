/*
 * Event object that carries the VpnState given at construction.
 */
package unified.vpn.sdk

class VpnStateEvent(currentVpnState: VpnState) {
    val vpnState: VpnState = currentVpnState
}
