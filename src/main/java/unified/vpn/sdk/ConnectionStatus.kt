package unified.vpn.sdk

/**
 * The server that the tunnel reached, null while none was.
 */
data class ConnectionStatus(val successIpName: IpName?) {
    data class IpName(val ip: String, val domain: String)
}
