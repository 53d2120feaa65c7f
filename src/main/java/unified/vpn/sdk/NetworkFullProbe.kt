package unified.vpn.sdk

import android.content.Context

/**
 * Probes the network outside the tunnel; the library only builds it.
 */
class NetworkFullProbe(
    context: Context,
    vpnRouter: VpnRouter,
    networkTypeSource: NetworkTypeSource
)
