package unified.vpn.sdk

import android.content.Context
import unified.vpn.sdk.service.VpnServiceStandIn

/**
 * The link to the VPN service.
 */
class RemoteServiceImpl(private val context: Context) {
    /**
     * Every read returns the same VpnServiceStandIn object; no new link is made.
     */
    val service: VpnServiceStandIn
        get() = VpnServiceStandIn
}
