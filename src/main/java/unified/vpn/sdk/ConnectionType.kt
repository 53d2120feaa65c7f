/*
 * The transports a connection can use.
 */
package unified.vpn.sdk

enum class ConnectionType { HYDRA_TCP, OPENVPN_TCP, OPENVPN_UDP }
