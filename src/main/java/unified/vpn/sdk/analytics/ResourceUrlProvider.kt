/*
 * Loads one analytics config from JSON bundled as a raw resource.
 */
package unified.vpn.sdk.analytics

import com.google.gson.Gson
import unified.vpn.sdk.AnalyticsConfig
import unified.vpn.sdk.ResourceReader
import unified.vpn.sdk.client.core.R

internal class ResourceUrlProvider(
    private val gson: Gson,
    private val resourceReader: ResourceReader
) : BaseReportingUrlProvider {

    @Suppress("TooGenericExceptionCaught")
    override suspend fun provide(): List<AnalyticsConfig> {
        return try {
            val json = resourceReader.readRaw(R.raw.vpn_report_config)
            // A blank resource means no config is bundled, so Gson is not called.
            if (json.isNotBlank()) {
                listOf(gson.fromJson(json, AnalyticsConfig::class.java))
            } else {
                listOf()
            }
        } catch (_: Throwable) {
            listOf()
        }
    }
}
