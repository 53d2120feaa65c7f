/*
 * Drives the SDK end to end from an app's side. It fills the backend's locations, starts the SDK
 * against that server, and runs the account and trusted-network calls. It then registers a state
 * listener and pushes state, connection and traffic changes through VpnServiceStandIn before
 * reading them back. Every call goes through step, which bumps a pending count. Each callback
 * lowers the count through done, so the next call starts only after the previous one has answered.
 */
package unified.vpn.sdk.example

import android.os.Looper
import com.facebook.soloader.SoLoader
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unified.vpn.sdk.AuthMethod
import unified.vpn.sdk.Callback
import unified.vpn.sdk.ClientInfo
import unified.vpn.sdk.CnlConfig
import unified.vpn.sdk.CompletableCallback
import unified.vpn.sdk.ConnectionStatus
import unified.vpn.sdk.ConnectionType
import unified.vpn.sdk.CredentialsResponse
import unified.vpn.sdk.UnifiedSdk
import unified.vpn.sdk.VpnException
import unified.vpn.sdk.VpnState
import unified.vpn.sdk.VpnStateListener
import unified.vpn.sdk.backend.BackendStandIn
import unified.vpn.sdk.service.VpnServiceStandIn

/**
 * An app's part, under Robolectric as the Android host: it prints each result as it comes and
 * asserts nothing. Run by `mvn -q test -Pexample`.
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    /**
     * Callbacks still awaited; step raises it, done lowers it.
     */
    private var pending = 0

    /**
     * Callback that ends the current step on either outcome, printing the data or the error under
     * the given label.
     */
    private fun <T> printing(what: String) = object : Callback<T> {
        override fun success(data: T) = done("$what: $data")
        override fun failure(e: VpnException) = done("$what failed: $e")
    }

    /**
     * CompletableCallback form of printing, for calls that return no data.
     */
    private fun completing(what: String) = object : CompletableCallback {
        override fun complete() = done("$what: done")
        override fun error(e: VpnException) = done("$what failed: $e")
    }

    /**
     * Shared end of every callback; without the decrement step would wait forever.
     */
    private fun done(line: String) {
        println(line)
        pending--
    }

    /** Waits for the call's callback, running the main looper where callbacks are delivered. */
    private fun step(call: () -> Unit) {
        // Raised before the call, so a callback that runs inside call() already finds the count to
        // lower.
        pending++
        call()
        // Callbacks are delivered on the main looper, which Robolectric runs only when idled here.
        // Without the idle the count would never drop and the loop would not end.
        while (pending > 0) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun run() = BackendStandIn().use { server ->
        server.locations[ConnectionType.HYDRA_TCP.name] = listOf("de", "us")
        SoLoader.setInTestMode()
        UnifiedSdk.init(RuntimeEnvironment.getApplication())
        // The server's URL is the client's only backend URL.
        val sdk = UnifiedSdk.getInstance(ClientInfo("example", listOf(server.url)))
        val backend = sdk.getBackend()
        step { backend.login(AuthMethod("anonymous", "example-user"), printing("login")) }
        step { backend.currentUser(printing("current user")) }
        step { backend.remainingTraffic(printing("remaining traffic")) }
        step { backend.locations(ConnectionType.HYDRA_TCP, printing("locations")) }
        step { sdk.getCnl().updateList(listOf(CnlConfig("home-wifi"), CnlConfig("office")), completing("store cnl")) }
        step { sdk.getCnl().loadList(printing("load cnl")) }

        // Only the listener's vpnStateChanged calls done here, so this step ends on the first
        // state it hears. The listener stays registered, and each later state change also lowers
        // the count.
        step {
            UnifiedSdk.addVpnStateListener(object : VpnStateListener {
                override fun vpnStateChanged(state: VpnState) = done("state listener: $state")
                // Prints without calling done, so an error alone never ends a step.
                override fun vpnError(e: VpnException) = println("state listener error: $e")
            })
        }
        // Ended by the registered listener hearing a state, since changeState takes no callback.
        step { VpnServiceStandIn.changeState(VpnState.CONNECTING_VPN) }
        step {
            // Arguments in order: the credentials, session config and client info JSON texts, then
            // an empty config, the transport and the reason. After them come the reached server
            // and the extra JSON.
            VpnServiceStandIn.connected(
                CredentialsResponse(
                    """{"servers": [{"ip": "127.0.0.2", "name": "de.example", "country": "de"}]}""",
                    """{"location": "de", "transport": "hydra", "extras": {}}""",
                    """{"carrier_id": "example"}""",
                    "", "hydra", "a_connect"
                ),
                ConnectionStatus(ConnectionStatus.IpName("127.0.0.2", "de.example")),
                "{}"
            )
        }
        // Called directly, not through step: it takes no callback, so nothing would lower the
        // count for it.
        VpnServiceStandIn.updateTraffic(2048, 4096)
        step { UnifiedSdk.getVpnState(printing("vpn state")) }
        step { UnifiedSdk.getTrafficStats(printing("traffic stats")) }
        step {
            // SessionInfo is named in full because it is not imported.
            UnifiedSdk.getStatus(object : Callback<unified.vpn.sdk.SessionInfo> {
                override fun success(data: unified.vpn.sdk.SessionInfo) =
                    done("status: ${data.state} via ${data.connectedServerInfo} transport ${data.transport}")
                override fun failure(e: VpnException) = done("status failed: $e")
            })
        }
        // Like the CONNECTING_VPN step, this one ends when the listener hears the new state.
        step { VpnServiceStandIn.changeState(VpnState.IDLE) }
        step { backend.logout(completing("logout")) }
    }
}
