package unified.vpn.sdk

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unified.vpn.sdk.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun loginThroughStandIn() {
        startSdk()
        BackendStandIn().use { server ->
            val sdk = UnifiedSdk.getInstance(ClientInfo("c1", listOf(server.url)))
            val user = awaitResult<User> { sdk.getBackend().login(AuthMethod("anonymous", "u1"), it) }.getOrThrow()
            assertEquals("u1", user.name)
            val traffic = awaitResult<RemainingTraffic?> { sdk.getBackend().remainingTraffic(it) }.getOrThrow()
            assertEquals(1_000_000L, traffic!!.trafficRemaining)
            assertEquals(VpnState.IDLE, awaitResult<VpnState> { UnifiedSdk.getVpnState(it) }.getOrThrow())
        }
    }
}
