package unified.vpn.sdk

import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope

/**
 * Reports internal session tests in the VPN process; the library only builds it.
 */
class InternalReporting(
    configSource: UnifiedSdkConfigSource,
    delegateFactory: TelemetryDelegateFactory,
    latencyCalculator: LatencyCalculator,
    tracker: UcrTracker,
    testFrequency: InternalTestFrequency,
    gson: Gson,
    eventBus: EventBus,
    sessionProvider: SessionProvider,
    scope: CoroutineScope
) {
    /**
     * Supplies the SessionInfo the reports are about.
     */
    interface SessionProvider {
        suspend fun provide(): SessionInfo
    }
}
