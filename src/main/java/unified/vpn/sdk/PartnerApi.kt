/*
 * Exposes the partner backend's user endpoints as suspending calls. Each public method picks an
 * HTTP method, a path and its own string params, then delegates to call. call sends the request
 * through SdkApi and parses the returned text with GsonParser into the requested class. Methods
 * that need no result parse the answer as Any and drop it. Any exception from SdkApi or the
 * parser, such as PartnerApiException, reaches the caller unchanged, because nothing here catches
 * it.
 */
package unified.vpn.sdk

import android.content.Context
import com.google.gson.annotations.SerializedName

/**
 * The partner backend's calls; each sends the carrier, device and versions with its own params.
 */
class PartnerApi(
    private val context: Context,
    private val sdkApi: SdkApi,
    private val parser: GsonParser,
    private val clientInfo: ClientInfo,
    private val appVersion: String,
    private val sdkVersion: String,
    private val deviceIDProvider: DeviceIDProvider,
    private val partnerCelpher: PartnerCelpher
) {
    /**
     * The login answer, holding the token that the other calls take as their token argument and
     * the logged-in user.
     */
    class LoginResult(
        @SerializedName("access_token") val accessToken: String,
        @SerializedName("user") val user: User
    )

    suspend fun login(auth: AuthMethod): LoginResult =
        call("POST", "/user/login", LoginResult::class.java, "auth_method" to auth.type, "auth_token" to auth.token)

    suspend fun logout(token: String) {
        /**
         * The answer is parsed as Any and then discarded, so only a failure is visible to the
         * caller.
         */
        call("POST", "/user/logout", Any::class.java, ACCESS_TOKEN to token)
    }

    suspend fun currentUser(token: String): User = call("GET", "/user/current", User::class.java, ACCESS_TOKEN to token)

    suspend fun remainingTraffic(token: String): RemainingTraffic =
        call("GET", "/user/remainingTraffic", RemainingTraffic::class.java, ACCESS_TOKEN to token)

    suspend fun locations(token: String, type: ConnectionType): AvailableLocations =
        call("GET", "/user/locations", AvailableLocations::class.java, ACCESS_TOKEN to token, "type" to type.name)

    suspend fun purchase(token: String, rawJson: String, type: String) {
        call("POST", "/user/purchase", Any::class.java, ACCESS_TOKEN to token, "purchase" to rawJson, "type" to type)
    }

    suspend fun deletePurchase(token: String, purchaseId: Int) {
        // The id is sent as its decimal text, so 42 becomes "42".
        call("POST", "/user/purchase/delete", Any::class.java, ACCESS_TOKEN to token, "purchase_id" to purchaseId.toString())
    }

    /**
     * Descriptor names are joined with commas, so the sdk and cnl sections are sent as "sdk,cnl".
     * The extra params come after, so an extra param with the same key as an earlier pair replaces
     * it.
     */
    suspend fun config(token: String, sections: List<SectionDescriptor>, params: Map<String, String>): SectionList =
        call(
            "GET", "/user/config", SectionList::class.java,
            ACCESS_TOKEN to token, "sections" to sections.joinToString(",") { it.name }, *params.toList().toTypedArray()
        )

    private suspend fun <T> call(method: String, path: String, type: Class<T>, vararg params: Pair<String, String>): T {
        // Caller params are added after the four shared entries, so a param with the same name,
        // such as carrier_id, replaces the shared value.
        val all = mapOf(
            "carrier_id" to clientInfo.carrierId,
            "device_id" to deviceIDProvider.provide(),
            "app_version" to appVersion,
            "sdk_version" to sdkVersion
        ) + params
        return parser.parse(sdkApi.call(method, path, all), type)
    }

    companion object {
        private const val ACCESS_TOKEN = "access_token"
    }
}
