/*
 * Tests how VPN service state reaches app code: UnifiedSdk's getters for state, traffic and
 * session status, the add and remove listener calls, and EventBus events. VpnServiceStandIn,
 * imported as Tunnel, drives state changes, traffic totals, connections, fireshield errors and vpn
 * calls. Each test starts the SDK, which also resets Tunnel, then reads results with awaitResult
 * or polls listener lists with eventually. Listener adds and removes take effect asynchronously,
 * so settle waits for them before the next change.
 */
package unified.vpn.sdk

import android.os.Bundle
import android.os.Parcelable
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unified.vpn.sdk.getTrafficStats as getTrafficStatsExt
import unified.vpn.sdk.service.VpnServiceStandIn as Tunnel

@RunWith(RobolectricTestRunner::class)
class VpnTest {
    /**
     * Collects states and errors in copy-on-write lists, because delivery can come from another
     * thread while the test thread reads them.
     */
    private class States : VpnStateListener {
        val states = CopyOnWriteArrayList<VpnState>()
        val errors = CopyOnWriteArrayList<VpnException>()
        override fun vpnStateChanged(state: VpnState) { states.add(state) }
        override fun vpnError(e: VpnException) { errors.add(e) }
    }

    /**
     * A single listener for traffic, fireshield errors and vpn calls. It records everything in
     * arrival order in one list, so the order across kinds can be checked.
     */
    private class Got : TrafficListener, FireshieldErrorListener, VpnCallback<Parcelable> {
        val seen = CopyOnWriteArrayList<Any>()
        /**
         * Keeps the arguments in the order they are passed, so the entries compare directly with
         * the values given to updateTraffic.
         */
        override fun onTrafficUpdate(bytesTx: Long, bytesRx: Long) { seen.add(TrafficStats(bytesTx, bytesRx)) }
        override fun onFireshieldError(error: FireshieldError) { seen.add(error) }
        override fun onVpnCall(parcelable: Parcelable) { seen.add(parcelable) }
    }

    private fun readState() = awaitResult<VpnState> { UnifiedSdk.getVpnState(it) }.getOrThrow()
    private fun readStatus() = awaitResult<SessionInfo> { UnifiedSdk.getStatus(it) }.getOrThrow()

    /** Waits until every add/remove launched before has taken effect (a later traffic add got its totals). */
    private fun settle() {
        // The probe stays registered; its only job is to wait.
        val probe = Got()
        UnifiedSdk.addTrafficListener(probe)
        eventually { probe.seen.isNotEmpty() }
    }

    /** getVpnState reads the service's state as it changes, also after a change with an error. */
    @Test
    fun vpnState() {
        startSdk()
        // A freshly started SDK reads IDLE.
        assertEquals(VpnState.IDLE, readState())
        Tunnel.changeState(VpnState.CONNECTING_VPN)
        assertEquals(VpnState.CONNECTING_VPN, readState())
        // A change that carries an error still updates the state that is read.
        Tunnel.changeState(VpnState.ERROR, VpnException("boom"))
        assertEquals(VpnState.ERROR, readState())
    }

    /** Both getTrafficStats forms read the current totals, tx and rx in place. */
    @Test
    fun trafficStats() {
        startSdk()
        assertEquals(TrafficStats(0, 0), awaitResult<TrafficStats> { UnifiedSdk.getTrafficStats(it) }.getOrThrow())
        Tunnel.updateTraffic(10, 20)
        // The stats hold the latest totals, not a sum: 10,20 followed by 30,40 reads as 30,40.
        Tunnel.updateTraffic(30, 40)
        assertEquals(TrafficStats(30, 40), awaitResult<TrafficStats> { UnifiedSdk.getTrafficStats(it) }.getOrThrow())
        // The aliased extension form of getTrafficStats must agree with the member form.
        assertEquals(TrafficStats(30, 40), awaitResult<TrafficStats> { UnifiedSdk.getTrafficStatsExt(it) }.getOrThrow())
    }

    /** getStatus gives empty values with nothing stored, the session when connected, and no server when none matches. */
    @Test
    fun status() {
        startSdk()
        val empty = readStatus()
        assertEquals(VpnState.IDLE, empty.state)
        // With nothing stored, status, server info and session config come back as empty values
        // and the string fields as empty strings.
        assertEquals(ConnectionStatus(null), empty.status)
        assertEquals(ConnectedServerInfo("", ""), empty.connectedServerInfo)
        assertEquals(SessionConfig.empty(), empty.sessionConfig)
        assertNull(empty.credentials)
        assertEquals(listOf("", "", "", ""), listOf(empty.config, empty.transport, empty.carrier, empty.transportConfig))

        // Two servers with distinct ips and names, so matching on both ip and name can be tested.
        val creds = """{"servers":[{"ip":"1.1.1.1","name":"a","country":"us"},{"ip":"2.2.2.2","name":"b","country":"de"}]}"""
        val response = CredentialsResponse(creds, """{"location":"de","transport":"hydra","extras":{}}""",
            """{"carrier_id":"c1"}""", "cfg", "hydra", "m_ui")
        val ipName = ConnectionStatus.IpName("2.2.2.2", "b")
        Tunnel.connected(response, ConnectionStatus(ipName), "tc")
        val info = readStatus()
        assertEquals(VpnState.CONNECTED, info.state)
        assertEquals(ipName, info.status!!.successIpName)
        assertEquals(ConnectedServerInfo("2.2.2.2", "de"), info.connectedServerInfo)
        assertEquals("de", info.sessionConfig!!.location)
        assertEquals("c1", info.clientInfo!!.carrierId)
        // carrier comes from carrier_id in the session JSON, and reason comes from the last
        // CredentialsResponse argument.
        assertEquals(listOf("cfg", "hydra", "c1", "m_ui", "tc"),
            listOf(info.config, info.transport, info.carrier, info.reason, info.transportConfig))
        assertEquals(2, info.credentials!!.servers!!.size)

        Tunnel.connected(response, ConnectionStatus(ConnectionStatus.IpName("2.2.2.2", "a")), "tc")
        assertEquals(ConnectedServerInfo("", ""), readStatus().connectedServerInfo)
    }

    /** A state listener gets the state at registration, each new state once, errors first, and nothing after removal. */
    @Test
    fun stateListeners() {
        startSdk()
        val a = States()
        val b = States()
        UnifiedSdk.addVpnStateListener(a)
        UnifiedSdk.addVpnStateListener(b)
        // Each listener first receives the current state, IDLE, when it is added.
        eventually { a.states == listOf(VpnState.IDLE) && b.states == listOf(VpnState.IDLE) }
        // A repeat of the current state is not delivered, and CONNECTING_VPN sent twice arrives
        // once. The result is IDLE, CONNECTING_VPN, ERROR.
        Tunnel.changeState(VpnState.IDLE)
        Tunnel.changeState(VpnState.CONNECTING_VPN)
        Tunnel.changeState(VpnState.CONNECTING_VPN)
        val error = VpnException("boom")
        Tunnel.changeState(VpnState.ERROR, error)
        eventually { a.states.last() == VpnState.ERROR && b.states.last() == VpnState.ERROR }
        assertEquals(listOf(VpnState.IDLE, VpnState.CONNECTING_VPN, VpnState.ERROR), a.states)
        assertEquals(listOf(error), a.errors)

        UnifiedSdk.removeVpnStateListener(a)
        // Removing a listener that was never added changes nothing.
        UnifiedSdk.removeVpnStateListener(States())
        // Waits for the removals to take effect before the next change.
        settle()
        Tunnel.changeState(VpnState.IDLE)
        eventually { b.states.last() == VpnState.IDLE }
        // a keeps exactly its three earlier states.
        assertEquals(3, a.states.size)
    }

    /** A traffic listener gets the totals at once, then each update, and nothing after removal. */
    @Test
    fun trafficListeners() {
        startSdk()
        val a = Got()
        UnifiedSdk.addTrafficListener(a)
        // The first entry is the current totals, 0,0, delivered on registration.
        eventually { a.seen.isNotEmpty() }
        Tunnel.updateTraffic(1, 2)
        Tunnel.updateTraffic(3, 4)
        eventually { a.seen.size == 3 }
        assertEquals(listOf(TrafficStats(0, 0), TrafficStats(1, 2), TrafficStats(3, 4)), a.seen)

        UnifiedSdk.removeTrafficListener(a)
        UnifiedSdk.removeTrafficListener(Got())
        val b = Got()
        // A new listener first receives the last totals, 3,4, and then 5,6.
        UnifiedSdk.addTrafficListener(b)
        eventually { b.seen.isNotEmpty() }
        Tunnel.updateTraffic(5, 6)
        eventually { b.seen.size == 2 }
        assertEquals(listOf(TrafficStats(3, 4), TrafficStats(5, 6)), b.seen)
        assertEquals(3, a.seen.size)
    }

    /** Fireshield errors and vpn calls reach their listeners until removed. */
    @Test
    fun fireshieldAndVpnCallListeners() {
        startSdk()
        val a = Got()
        val b = Got()
        // Each Got is registered for both kinds, so one list shows how they interleave.
        listOf(a, b).forEach { UnifiedSdk.addFireshieldErrorListener(it); UnifiedSdk.addVpnCallListener(it) }
        settle()
        val call = Bundle().apply { putString("k", "v") }
        Tunnel.fireshieldError(FireshieldError(1))
        Tunnel.vpnCall(call)
        Tunnel.fireshieldError(FireshieldError(2))
        eventually { a.seen.size == 3 && b.seen.size == 3 }
        // Errors and calls arrive in the order they were sent.
        assertEquals(listOf(FireshieldError(1), call, FireshieldError(2)), a.seen)
        // The Bundle that arrives is the same object that was passed to vpnCall.
        assertSame(call, b.seen[1])

        UnifiedSdk.removeFireshieldErrorListener(a)
        UnifiedSdk.removeVpnCallListener(a)
        UnifiedSdk.removeFireshieldErrorListener(Got())
        UnifiedSdk.removeVpnCallListener(Got())
        // Waits for the removals before sending more.
        settle()
        Tunnel.fireshieldError(FireshieldError(3))
        Tunnel.vpnCall(Bundle())
        // b receives both new items, while a stays at three.
        eventually { b.seen.size == 5 }
        assertEquals(3, a.seen.size)
    }

    /** Every state change and traffic update is posted to the EventBus. */
    @Test
    fun changesReachEventBus() {
        startSdk()
        val events = CopyOnWriteArrayList<Any>()
        DepsLocator.instance().provide(EventBus::class.java).register(object : BusListener {
            override fun onReceiveEvent(event: Any) {
                // Keeps only state and traffic events, and maps traffic back to TrafficStats(tx,
                // rx) to compare with the arguments of updateTraffic.
                when (event) {
                    is VpnStateEvent -> events.add(event.vpnState)
                    is VpnTrafficEvent -> events.add(TrafficStats(event.tx, event.rx))
                }
            }
        })
        Tunnel.changeState(VpnState.CONNECTED)
        Tunnel.updateTraffic(7, 8)
        // A change that carries an error is still posted as its state, IDLE.
        Tunnel.changeState(VpnState.IDLE, VpnException("boom"))
        eventually { events.size == 3 }
        assertEquals(listOf(VpnState.CONNECTED, TrafficStats(7, 8), VpnState.IDLE), events)
    }
}
