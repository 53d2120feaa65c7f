package unified.vpn.sdk

import kotlinx.coroutines.CoroutineScope

/**
 * Builds connection probes; the library only builds it.
 */
class ConnectionProbeFactory(
    probeConfig: ProbeConfig,
    remoteVpn: RemoteVpn,
    configSource: UnifiedSdkConfigSource,
    connectionTest: SdkConnectionTest,
    connectionStatusProvider: ConnectionStatusProvider,
    uploader: ProbeResultsUploader,
    scope: CoroutineScope
)
