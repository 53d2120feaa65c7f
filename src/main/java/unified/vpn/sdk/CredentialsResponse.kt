package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

/**
 * What the VPN service was last started with; credentials, session config and client info are
 * JSON texts.
 */
data class CredentialsResponse(
    @SerializedName("credentials") val credentials: String,
    @SerializedName("session_config") val sessionConfig: String,
    @SerializedName("client_info") val clientInfo: String,
    @SerializedName("config") val config: String,
    @SerializedName("transport") val transport: String,
    @SerializedName("reason") val reason: String
)
