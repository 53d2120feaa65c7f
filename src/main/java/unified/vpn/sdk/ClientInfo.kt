package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

/**
 * The carrier a client signs in to, with its backend URLs and environment.
 */
data class ClientInfo @JvmOverloads constructor(
    @SerializedName("carrier_id")
    val carrierId: String,
    @SerializedName("urls")
    val urls: List<String> = emptyList(),
    @SerializedName("env")
    val env: Env = Env.PROD
)
