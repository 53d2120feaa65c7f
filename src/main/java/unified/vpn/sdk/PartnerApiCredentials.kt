/*
 * Gson model of one credentials answer, holding all connection material as plain strings and a
 * server list that may be null. findServerForIpName looks up an entry of that list.
 */
package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

/**
 * The VPN credentials that the backend issues; times are in milliseconds.
 */
data class PartnerApiCredentials(
    @SerializedName("protocol") val protocol: String,
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String,
    @SerializedName("cert") val cert: String,
    @SerializedName("ipaddr") val ipaddr: String,
    @SerializedName("openvpn_cert") val openVpnCert: String,
    @SerializedName("client_ip") val clientIp: String,
    @SerializedName("create_time") val createTime: Long,
    @SerializedName("expire_time") val expireTime: Long,
    @SerializedName("hydra_cert") val hydraCert: String,
    @SerializedName("user_country") val userCountry: String,
    @SerializedName("user_country_region") val userCountryRegion: String,
    @SerializedName("servers") val servers: List<Server>?,
    @SerializedName("proxy") val proxy: String,
    @SerializedName("config") val config: String,
    @SerializedName("hydra_routes") val hydraRoutes: String,
    @SerializedName("fireshield_config") val fireshieldConfig: String
) {
    /**
     * One entry of the servers list, as the backend sends it.
     */
    data class Server(
        @SerializedName("ip") val ip: String,
        @SerializedName("name") val name: String,
        @SerializedName("country") val country: String
    )

    /**
     * Both ip and name must match exactly. The first matching entry wins, and the result is null
     * when servers is null or nothing matches.
     */
    fun findServerForIpName(ip: String, domain: String): Server? =
        servers?.find { it.ip == ip && it.name == domain }
}
