/*
 * Gson model of a session's location, transport and free-form extras.
 */
package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

/**
 * What a VPN session was started with.
 */
data class SessionConfig(
    @SerializedName("location")
    val location: String,
    @SerializedName("transport")
    val transport: String,
    @SerializedName("extras")
    val extras: Map<String, Any?>
) {
    /**
     * Gives blank location and transport strings and an empty extras map.
     */
    companion object {
        @JvmStatic
        fun empty(): SessionConfig = SessionConfig("", "", emptyMap())
    }
}
