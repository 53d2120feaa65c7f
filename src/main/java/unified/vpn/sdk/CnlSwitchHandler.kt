package unified.vpn.sdk

import kotlinx.coroutines.CoroutineScope

/**
 * Switches the VPN on trusted-network changes; the library only builds it.
 */
class CnlSwitchHandler(
    cnlConfigService: CnlConfigService,
    connectionObserver: ConnectionObserver,
    eventBus: EventBus,
    configSource: UnifiedSdkConfigSource,
    scope: CoroutineScope
)
