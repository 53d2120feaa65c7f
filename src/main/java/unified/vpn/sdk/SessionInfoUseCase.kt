/*
 * Collects a snapshot of the remote VPN session into a SessionInfo. getStatus reads the state,
 * connection status, last credentials and last transport config from RemoteVpnSuspend, then feeds
 * them through the private build helpers into one SessionInfo.Builder. The helpers only set
 * builder fields, and SwitcherParametersReader decodes the credentials when there are any.
 */
package unified.vpn.sdk

import android.os.Bundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class SessionInfoUseCase(
    private val remoteVpn: RemoteVpnSuspend,
    private val switcherParametersReader: SwitcherParametersReader,
    private val scope: CoroutineScope
) {
    /**
     * The remote calls run in the given scope's coroutine context; their exceptions propagate to
     * the caller.
     */
    suspend fun getStatus(): SessionInfo = withContext(scope.coroutineContext) {
        val state = remoteVpn.getState()
        val connectionStatus = remoteVpn.getConnectionStatus()
        val serverCredentials = remoteVpn.getLastCredentials()
        // Operation 1 returns the last transport config
        val transportConfigBundle = remoteVpn.transportBundleOperation(
            1,
            Bundle.EMPTY
        )
        val builder = SessionInfo.Builder()
        buildState(builder, state)
        buildCredsStatus(builder, serverCredentials)
        buildTransportConfig(builder, transportConfigBundle)
        buildConnectionInfo(builder, connectionStatus)
        buildConnectedServerStatus(builder, serverCredentials, connectionStatus)
        builder.build()
    }

    private fun buildConnectedServerStatus(
        builder: SessionInfo.Builder,
        serverCredentials: CredentialsResponse?,
        connectionStatus: ConnectionStatus
    ) {
        try {
            // Blank server info is set first, so every early return below leaves an empty entry
            // rather than none.
            builder.withConnectedServerInfo(ConnectedServerInfo("", ""))
            val credentials = serverCredentials?.let {
                switcherParametersReader.credentialsFromResponse(it)
            }
            // Missing credentials, no successful IP and name, or no server matching them all
            // return with the blank info.
            val serverIpAndName = connectionStatus.successIpName ?: return
            val server = credentials?.findServerForIpName(
                serverIpAndName.ip,
                serverIpAndName.domain
            ) ?: return
            builder.withConnectedServerInfo(
                ConnectedServerInfo(
                    serverIpAndName.ip,
                    server.country
                )
            )
        } catch (e: VpnException) {
            // A VpnException from decoding the credentials or matching a server also resets the
            // info to blank.
            builder.withConnectedServerInfo(ConnectedServerInfo("", ""))
        }
    }

    private fun buildCredsStatus(
        builder: SessionInfo.Builder,
        serverCredentials: CredentialsResponse?
    ) {
        if (null != serverCredentials) {
            val config = switcherParametersReader.startConfigFromResponse(serverCredentials)
            val credentials = switcherParametersReader.credentialsFromResponse(serverCredentials)
            val clientInfo = switcherParametersReader.clientInfo(serverCredentials)
            builder
                .withSessionConfig(config.sessionConfig)
                .withConfig(serverCredentials.config)
                .withClientInfo(clientInfo)
                .withCarrier(clientInfo.carrierId)
                .withTransport(serverCredentials.transport)
                .withCredentials(credentials)
                .withReason(serverCredentials.reason)
        } else {
            // Without credentials, these fields get empty defaults, while client info, carrier and
            // reason stay unset.
            builder
                .withSessionConfig(SessionConfig.empty())
                .withConfig("")
                .withTransport("")
                .withCredentials(null)
        }
    }

    private fun buildConnectionInfo(builder: SessionInfo.Builder, status: ConnectionStatus) {
        builder.withStatus(status)
    }

    private fun buildTransportConfig(builder: SessionInfo.Builder, transportConfigBundle: Bundle?) {
        // Set only when the bundle holds a string under this key.
        transportConfigBundle?.getString("extra:last:config")?.let(builder::withTransportConfig)
    }

    private fun buildState(builder: SessionInfo.Builder, state: VpnState) {
        builder.withState(state)
    }
}
