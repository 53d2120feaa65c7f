/*
 * A plain value holder for location, transport, country, carrier and extras.
 */
package unified.vpn.sdk

data class SdkConnectionInfo(
    val location: String,
    val transportId: String,
    val targetCountry: String,
    val carrierId: String,
    val extras: Map<String, String>
)
