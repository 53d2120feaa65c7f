/*
 * Immutable event that holds rx and tx totals as Long values.
 */
package unified.vpn.sdk

class VpnTrafficEvent(val rx: Long, val tx: Long)
