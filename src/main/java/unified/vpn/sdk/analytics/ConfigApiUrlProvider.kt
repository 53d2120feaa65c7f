/*
 * Reads every remote SDK config section and parses each section's JSON into the config under its
 * "reporting" key.
 */
package unified.vpn.sdk.analytics

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import unified.vpn.sdk.AnalyticsConfig
import unified.vpn.sdk.RemoteSdkConfigSource

class ConfigApiUrlProvider(
    private val gson: Gson,
    private val remoteSdkConfigSource: RemoteSdkConfigSource
) : BaseReportingUrlProvider {

    @Suppress("TooGenericExceptionCaught")
    override suspend fun provide(): List<AnalyticsConfig> {
        return try {
            remoteSdkConfigSource.readAll(RemoteSdkConfigSource.sdkConfigSection)
                .mapNotNull { sectionData ->
                    try {
                        // A section whose content fails to parse is mapped to null and dropped by
                        // mapNotNull, so one bad section does not discard the others.
                        gson.fromJson(sectionData.content, RemoteUrls::class.java).analyticsConfig
                    } catch (e: Throwable) {
                        null
                    }
                }
        } catch (e: Throwable) {
            // A failure while reading the sections gives an empty list instead of propagating.
            emptyList()
        }
    }

    private data class RemoteUrls(
        @SerializedName("reporting")
        val analyticsConfig: AnalyticsConfig
    )
}
