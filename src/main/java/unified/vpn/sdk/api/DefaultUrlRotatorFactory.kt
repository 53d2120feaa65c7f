/*
 * Creates URL rotators for clients, handing back one cached BackendUrlRotatorImpl per distinct
 * ClientInfo so that its success and failure history carries over between calls.
 */
package unified.vpn.sdk.api

import android.content.Context
import com.google.gson.Gson
import unified.vpn.sdk.ClientInfo
import unified.vpn.sdk.RemoteSdkConfigSource
import unified.vpn.sdk.ReportUrlPrefs
import unified.vpn.sdk.ResourceReader
import unified.vpn.sdk.UnifiedSdkConfigSource
import unified.vpn.sdk.UrlRotator
import unified.vpn.sdk.UrlRotatorFactory

class DefaultUrlRotatorFactory(
    private val reportUrlPrefs: ReportUrlPrefs,
    private val gson: Gson,
    private val resourceReader: ResourceReader,
    private val configSource: UnifiedSdkConfigSource,
    private val remoteSdkConfigSource: RemoteSdkConfigSource,
) : UrlRotatorFactory {

    /**
     * Keyed by ClientInfo, so equal client infos share one rotator. The map is not synchronized.
     */
    private val cache: MutableMap<ClientInfo, UrlRotator> = mutableMapOf()

    override fun create(context: Context, clientInfo: ClientInfo): UrlRotator {
        // The rotator is built only on a cache miss, so its constructor, which parses the bundled
        // default URLs, runs once per ClientInfo key.
        return cache.getOrPut(clientInfo) {
            BackendUrlRotatorImpl(
                clientInfo,
                gson,
                reportUrlPrefs,
                resourceReader,
                configSource,
                remoteSdkConfigSource,
            )
        }
    }
}
