package unified.vpn.sdk

import kotlinx.coroutines.CoroutineScope

/**
 * Probes the connection in the main process; the library only builds it.
 */
class ConnectionProbeService(
    factory: ConnectionProbeFactory,
    eventBus: EventBus,
    connectionStatusProvider: ConnectionStatusProvider,
    ipInfoFetcher: IpInfoFetcher,
    scope: CoroutineScope
)
