package unified.vpn.sdk

import kotlinx.coroutines.CoroutineScope

/**
 * Reports tracked events; the library only builds it.
 */
class Telemetry(
    configSource: UnifiedSdkConfigSource,
    eventBus: EventBus,
    tracker: UcrTracker,
    delegateFactory: TelemetryDelegateFactory,
    scope: CoroutineScope
)
