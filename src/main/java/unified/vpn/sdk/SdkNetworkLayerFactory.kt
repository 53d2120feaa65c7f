/*
 * Creates an SdkNetworkLayer from the shared HTTP client configurer and a ControllableVpnRouter
 * that wraps the remote VPN's router; the "protected" option chooses the router's boolean flag.
 */
package unified.vpn.sdk

import android.content.Context
import unified.vpn.sdk.DepsLocator.Companion.instance
import unified.vpn.sdk.DepsLocator.DepsFactory

class SdkNetworkLayerFactory(private val context: Context) : DepsFactory<SdkNetworkLayer?> {
    override fun create(opts: Map<String, Any>?): SdkNetworkLayer {
        val remoteVpn =
            instance().provide(RemoteVpnSuspend::class.java)
        val clientConfigurer =
            instance().provide(HttpClientConfigurer::class.java)

        // A "protected" request must not be routed through the VPN tunnel
        return if (opts?.get("protected") == true) {
            // Only a Boolean true matches; null opts, a missing key or the string "true" take the
            // else branch.
            SdkNetworkLayer(context,
                clientConfigurer,
                ControllableVpnRouter(false, remoteVpn.delegate.vpnRouter))
        } else {
            SdkNetworkLayer(context,
                clientConfigurer,
                ControllableVpnRouter(true, remoteVpn.delegate.vpnRouter))
        }
    }
}
