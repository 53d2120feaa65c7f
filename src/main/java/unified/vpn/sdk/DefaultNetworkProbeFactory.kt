/*
 * Builds a NetworkFullProbe from the context, router and network-type source given.
 */
package unified.vpn.sdk

import android.content.Context

class DefaultNetworkProbeFactory {
    fun createNetworkFullProbe(
        context: Context,
        vpnRouter: VpnRouter,
        networkTypeSource: NetworkTypeSource
    ): NetworkFullProbe = NetworkFullProbe(context, vpnRouter, networkTypeSource)
}
