/*
 * States a VPN connection can report, from IDLE to ERROR and UNKNOWN.
 */
package unified.vpn.sdk

enum class VpnState {
    IDLE,
    CONNECTING_PERMISSIONS,
    CONNECTING_CREDENTIALS,
    CONNECTING_VPN,
    CONNECTED,
    PAUSED,
    DISCONNECTING,
    ERROR,
    UNKNOWN
}
