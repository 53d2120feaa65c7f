/*
 * Assembles an SdkApi for the ClientInfo under "client" in the options. It combines a network
 * layer got with the same options, a URL rotator built for this context and client, and the retry
 * service and tracker.
 */
package unified.vpn.sdk

import android.content.Context
import unified.vpn.sdk.DepsLocator.Companion.instance
import unified.vpn.sdk.DepsLocator.DepsFactory

class SdkApiFactory(private val context: Context) : DepsFactory<SdkApi?> {
    override fun create(opts: Map<String, Any>?): SdkApi? {
        val clientInfo = opts?.get("client") as ClientInfo?
        if (null == clientInfo) {
            return null
        }
        val urlRotatorFactory = instance().provide(UrlRotatorFactory::class.java)
        // Forwarding opts lets the network layer factory see flags such as "protected".
        val delegateNetworkLayer = instance().provide(SdkNetworkLayer::class.java, opts) as SdkNetworkLayer
        val urlRotator = urlRotatorFactory.create(context, clientInfo)
        val retryService = instance().provide(RetryService::class.java)
        val tracker = instance().provide(Tracker::class.java)
        return SdkApi(
                delegateNetworkLayer,
                urlRotator,
                retryService,
                tracker
        )
    }
}
