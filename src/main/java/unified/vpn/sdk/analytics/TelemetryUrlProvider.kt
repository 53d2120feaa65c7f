/*
 * Supplies analytics report configs by asking each BaseReportingUrlProvider in turn, so an empty
 * provider list gives an empty result.
 */
package unified.vpn.sdk.analytics

import unified.vpn.sdk.AnalyticsConfig
import unified.vpn.sdk.ConnectionObserver
import unified.vpn.sdk.EventBus
import unified.vpn.sdk.ReportUrlPrefs
import unified.vpn.sdk.ReportUrlProvider

/**
 * Hands back the configs of its providers, in their order.
 */
class TelemetryUrlProvider(
    private val reportUrlPrefs: ReportUrlPrefs,
    private val connectionObserver: ConnectionObserver,
    private val providers: List<BaseReportingUrlProvider>,
    private val eventBus: EventBus
) : ReportUrlProvider {
    /**
     * Calls run one after another, and results are concatenated in list order.
     */
    override suspend fun provide(): List<AnalyticsConfig> = providers.flatMap { it.provide() }
}
