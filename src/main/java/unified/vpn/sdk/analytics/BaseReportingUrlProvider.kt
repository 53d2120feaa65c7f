/*
 * Contract for sources that supply analytics reporting configurations, fetched asynchronously as a
 * list.
 */
package unified.vpn.sdk.analytics

import unified.vpn.sdk.AnalyticsConfig

interface BaseReportingUrlProvider {
    suspend fun provide(): List<AnalyticsConfig>
}
