/*
 * Supplies one config named hydra_kit that points at the debug tracking URL, but only when that
 * URL is set.
 */
package unified.vpn.sdk.analytics

import android.text.TextUtils
import unified.vpn.sdk.AnalyticsConfig
import unified.vpn.sdk.UnifiedSdkConfigSource

class PrefsConfigUrlProvider(
    private val configSource: UnifiedSdkConfigSource
) : BaseReportingUrlProvider {

    override suspend fun provide(): List<AnalyticsConfig> {
        val url = configSource.debugTrackingUrl()
        // A null or empty URL gives an empty list.
        return if (!TextUtils.isEmpty(url)) {
            listOf(AnalyticsConfig("hydra_kit", listOf(url)))
        } else {
            listOf()
        }
    }
}
