/*
 * Answers connection queries from the remote VPN service. Status passes straight through.
 * Connection info is rebuilt from the last credentials the service returned: they are parsed into
 * a start config for location, transport and carrier, plus a target country.
 */
package unified.vpn.sdk

import com.google.gson.Gson

internal class DefaultConnectionStatusProvider(
    private val remoteVpn: RemoteVpnSuspend,
    private val gson: Gson
) : ConnectionStatusProvider {

    override suspend fun getConnectionStatus(): ConnectionStatus {
        return remoteVpn.getConnectionStatus()
    }

    override suspend fun getConnectionInfo(): SdkConnectionInfo? {
        val credentials: CredentialsResponse? =
            runCatching {
                remoteVpn.getLastCredentials()
            }.getOrNull()

        return if (credentials != null) {
            val switcherParametersReader = SwitcherParametersReader(gson)
            val config = switcherParametersReader.startConfigFromResponse(credentials)
            val targetCountry = getTargetCountry(
                switcherParametersReader, credentials
            )

            // The user extra becomes an empty string when the session has no probe_user.
            SdkConnectionInfo(
                location = config.sessionConfig.location,
                transportId = config.sessionConfig.transport,
                targetCountry = targetCountry,
                carrierId = config.clientInfo.carrierId,
                extras = mutableMapOf(
                    "user" to (config.sessionConfig.extras["probe_user"] as String?).orEmpty()
                )
            )
        } else {
            null
        }
    }

    private fun getTargetCountry(
        switcherParametersReader: SwitcherParametersReader,
        credentialsResponse: CredentialsResponse
    ): String {
        var targetCountry = ""
        // Keeps the country of the last server listed. With no servers, or no credentials parsed,
        // the result stays empty.
        switcherParametersReader.credentialsFromResponse(
            credentialsResponse = credentialsResponse
        )?.servers?.forEach { host ->
            targetCountry = host.country
        }
        return targetCountry
    }
}
