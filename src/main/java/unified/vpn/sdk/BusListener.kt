/*
 * Receives every event posted on the EventBus.
 */
package unified.vpn.sdk

interface BusListener {
    fun onReceiveEvent(event: Any)
}
