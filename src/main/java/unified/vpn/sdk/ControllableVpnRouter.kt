package unified.vpn.sdk

import java.net.Socket

/**
 * Routes through the VPN when routeThroughVpn is set; otherwise protects each socket by router.
 */
class ControllableVpnRouter(
    private val routeThroughVpn: Boolean,
    private val router: VpnRouter
) : VpnRouter {
    /**
     * With routeThroughVpn set, router is never called and every socket counts as protected.
     */
    override fun protect(socket: Socket): Boolean = routeThroughVpn || router.protect(socket)
}
