/*
 * Posted after a carrier's login, holding that carrier's id.
 */
package unified.vpn.sdk

class CarrierLoginEvent(val carrier: String)
