package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

/**
 * A trusted network: its Wi-Fi name, and its access point when only that one is trusted.
 */
data class CnlConfig @JvmOverloads constructor(
    @SerializedName("ssid")
    val ssid: String,
    @SerializedName("bssid")
    val bssid: String = ""
)
