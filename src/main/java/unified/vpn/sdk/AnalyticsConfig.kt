/*
 * Named analytics target with its URLs, read from JSON.
 */
package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

data class AnalyticsConfig(
    @SerializedName("name")
    val name: String,
    @SerializedName("urls")
    val urls: List<String>
)
