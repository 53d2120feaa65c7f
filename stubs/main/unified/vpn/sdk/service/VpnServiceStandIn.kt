package unified.vpn.sdk.service

import android.os.Bundle
import android.os.Parcelable
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import unified.vpn.sdk.ConnectionStatus
import unified.vpn.sdk.CredentialsResponse
import unified.vpn.sdk.FireshieldError
import unified.vpn.sdk.VpnRouter
import unified.vpn.sdk.VpnState

/**
 * Stand-in for the VPN service: the real one runs in the app's ":vpn" process around a native
 * tunnel, a device that is not rebuilt here. It holds what that service reports (state, traffic
 * totals, connection status, last credentials and transport config) and tells its listeners of
 * every change. Tests and the example drive it as the tunnel would.
 */
object VpnServiceStandIn {

    interface Listener {
        fun onStateChanged(state: VpnState, error: Throwable?)
        fun onTrafficUpdate(bytesTx: Long, bytesRx: Long)
        fun onFireshieldError(error: FireshieldError)
        fun onVpnCall(parcelable: Parcelable)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    @Volatile var state = VpnState.IDLE
        private set
    @Volatile var bytesTx = 0L
        private set
    @Volatile var bytesRx = 0L
        private set
    @Volatile var lastFireshieldError: FireshieldError? = null
        private set
    @Volatile var connectionStatus = ConnectionStatus(null)
        private set
    @Volatile var lastCredentials: CredentialsResponse? = null
        private set
    @Volatile var transportConfig: String? = null
        private set

    /** The sockets that were kept out of the tunnel. */
    val protectedSockets = CopyOnWriteArrayList<Socket>()

    val vpnRouter = object : VpnRouter {
        // Only records the socket and always answers true; Android's VpnService.protect actually
        // keeps the socket out of the tunnel and can answer false.
        override fun protect(socket: Socket): Boolean = protectedSockets.add(socket)
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun changeState(state: VpnState, error: Throwable? = null) {
        this.state = state
        listeners.forEach { it.onStateChanged(state, error) }
    }

    fun updateTraffic(bytesTx: Long, bytesRx: Long) {
        this.bytesTx = bytesTx
        this.bytesRx = bytesRx
        listeners.forEach { it.onTrafficUpdate(bytesTx, bytesRx) }
    }

    fun fireshieldError(error: FireshieldError) {
        lastFireshieldError = error
        listeners.forEach { it.onFireshieldError(error) }
    }

    fun vpnCall(parcelable: Parcelable) {
        listeners.forEach { it.onVpnCall(parcelable) }
    }

    /** What a connected tunnel reports: its credentials, the server reached and its config. */
    fun connected(credentials: CredentialsResponse, status: ConnectionStatus, transportConfig: String) {
        lastCredentials = credentials
        connectionStatus = status
        this.transportConfig = transportConfig
        changeState(VpnState.CONNECTED)
    }

    /** Operation 1 reads the last transport config; others answer an empty bundle. */
    fun transportOperation(operation: Int, bundle: Bundle): Bundle {
        val config = transportConfig
        return if (operation == 1 && config != null) {
            Bundle().apply { putString("extra:last:config", config) }
        } else {
            Bundle.EMPTY
        }
    }

    /** Back to a service that just started: IDLE, no traffic, nothing stored, no listeners. */
    fun reset() {
        listeners.clear()
        protectedSockets.clear()
        state = VpnState.IDLE
        bytesTx = 0
        bytesRx = 0
        lastFireshieldError = null
        connectionStatus = ConnectionStatus(null)
        lastCredentials = null
        transportConfig = null
    }
}
