/*
 * Decodes the JSON strings of a CredentialsResponse, using the given Gson, into credentials, a
 * start config or client info.
 */
package unified.vpn.sdk

import com.google.gson.Gson

/**
 * Reads the parts of a CredentialsResponse; a part that can't be read fails as
 * CorruptedConfigException.
 */
class SwitcherParametersReader(private val gson: Gson) {

    class StartConfig(val sessionConfig: SessionConfig, val clientInfo: ClientInfo)

    /**
     * Null when Gson yields null for the credentials text.
     */
    fun credentialsFromResponse(credentialsResponse: CredentialsResponse): PartnerApiCredentials? =
        read(credentialsResponse.credentials, PartnerApiCredentials::class.java)

    /**
     * A session config that reads as null falls back to SessionConfig.empty(). Client info that
     * reads as null still fails, because clientInfo throws.
     */
    fun startConfigFromResponse(credentialsResponse: CredentialsResponse): StartConfig = StartConfig(
        read(credentialsResponse.sessionConfig, SessionConfig::class.java) ?: SessionConfig.empty(),
        clientInfo(credentialsResponse)
    )

    fun clientInfo(credentialsResponse: CredentialsResponse): ClientInfo =
        read(credentialsResponse.clientInfo, ClientInfo::class.java)
            ?: throw CorruptedConfigException("No client info")

    private fun <T> read(json: String, type: Class<T>): T? {
        /**
         * Gson returns null for empty text, so read yields null there instead of throwing. Any
         * parse error is rewrapped as CorruptedConfigException.
         */
        return runCatching { gson.fromJson(json, type) }.getOrElse { throw CorruptedConfigException(it) }
    }
}
