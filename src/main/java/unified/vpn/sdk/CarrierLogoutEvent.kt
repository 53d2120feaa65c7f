/*
 * Posted after a carrier's logout, even a failed one, holding that carrier's id.
 */
package unified.vpn.sdk

class CarrierLogoutEvent(val carrier: String)
