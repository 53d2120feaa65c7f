/*
 * Callback for the sent and received byte counts.
 */
package unified.vpn.sdk

interface TrafficListener {
    fun onTrafficUpdate(bytesTx: Long, bytesRx: Long)
}
