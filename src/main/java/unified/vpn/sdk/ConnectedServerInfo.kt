/*
 * Address and country of the server the VPN reached.
 */
package unified.vpn.sdk

data class ConnectedServerInfo(val ip: String, val country: String)
