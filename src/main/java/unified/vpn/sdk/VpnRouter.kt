package unified.vpn.sdk

import java.net.Socket

/**
 * Keeps a socket's traffic out of the VPN tunnel.
 */
interface VpnRouter {
    fun protect(socket: Socket): Boolean

    companion object {
        @JvmField
        val EMPTY = object : VpnRouter {
            // Does nothing but reports success, so callers go on as if the socket were protected.
            override fun protect(socket: Socket): Boolean = true
        }
    }
}
