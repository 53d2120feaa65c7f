/*
 * Gson model of the traffic limit and the used and remaining amounts, each read as a Long.
 */
package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

data class RemainingTraffic(
    @SerializedName("traffic_limit")
    val trafficLimit: Long,
    @SerializedName("traffic_used")
    val trafficUsed: Long,
    @SerializedName("traffic_remaining")
    val trafficRemaining: Long
)
