/*
 * Tests the Backend API end to end against BackendStandIn servers under Robolectric. Each test
 * starts the SDK and builds one backend per carrier through UnifiedSdk.getInstance. Callback-style
 * calls go through awaitResult and awaitCompletion, which spin the main looper until a result
 * arrives. The tests cover carrier isolation, purchase refusals, the login listener, URL rotation
 * after a failure, remote config sections fetched on login and on a return to IDLE, and fallback
 * to remote backend URLs. Tokens, sections and settings are read back through DepsLocator.
 */
package unified.vpn.sdk

import android.os.Bundle
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unified.vpn.sdk.backend.BackendStandIn
import unified.vpn.sdk.service.VpnServiceStandIn

@RunWith(RobolectricTestRunner::class)
class BackendTest {
    /**
     * Builds a ClientInfo from a carrier id and its backend URLs, kept in the order given.
     */
    private fun info(carrier: String, vararg urls: String) = ClientInfo(carrier, urls.toList())

    /**
     * Uses the carrier id as the instance name, so each carrier in a test gets its own registered
     * instance and backend.
     */
    private fun backend(info: ClientInfo) =
        UnifiedSdk.getInstance(info.carrierId, info, UnifiedSdkConfig.newBuilder().build()).getBackend()

    /**
     * Logs in anonymously. The name becomes the user's name, and the id becomes "anonymous:" plus
     * the name, as the first test asserts.
     */
    private fun Backend.login(name: String) = awaitResult<User> { login(AuthMethod("anonymous", name), it) }

    /**
     * Casts the failure to PartnerApiException. A success or any other failure type throws here
     * and fails the test.
     */
    private fun refusal(result: Result<*>) = result.exceptionOrNull() as PartnerApiException

    /**
     * Reads the stored sdk section for a carrier. The result is null until a section has been
     * fetched, and null again after logout clears it.
     */
    private fun sdkSection(carrier: String) = runBlocking {
        DepsLocator.instance().provide(RemoteSdkConfigSource::class.java)
            .read(carrier, RemoteSdkConfigSource.sdkConfigSection)?.content
    }

    /** Account calls serve each carrier's own user; logout clears only that carrier's token and credentials. */
    @Test
    fun accountCallsServeEachUser() {
        // Each test calls startSdk again so that it begins with a new global instance.
        startSdk()
        BackendStandIn().use { server ->
            server.locations["HYDRA_TCP"] = listOf("us", "de")
            val a = backend(info("acc-a", server.url))
            val b = backend(info("acc-b", server.url))
            assertFalse(a.isLoggedIn())
            assertEquals(User("anonymous:u1", "u1"), a.login("u1").getOrThrow())
            // Carrier b uses the Bundle overloads, so both the plain and the Bundle form of each
            // call are covered.
            assertEquals("u2", awaitResult<User> { b.login(AuthMethod("anonymous", "u2"), Bundle(), it) }.getOrThrow().name)
            // Charges 300 to u2 only. Below, b shows 1_000_000 - 300 = 999_700 remaining while a
            // stays at 0 used.
            server.useTraffic("anonymous:u2", 300)
            assertEquals(User("anonymous:u1", "u1"), awaitResult<User?> { a.currentUser(it) }.getOrThrow())
            assertEquals(User("anonymous:u2", "u2"), awaitResult<User?> { b.currentUser(Bundle(), it) }.getOrThrow())
            assertEquals(RemainingTraffic(1_000_000, 0, 1_000_000), awaitResult<RemainingTraffic?> { a.remainingTraffic(it) }.getOrThrow())
            assertEquals(RemainingTraffic(1_000_000, 300, 999_700), awaitResult<RemainingTraffic?> { b.remainingTraffic(Bundle(), it) }.getOrThrow())
            // Only HYDRA_TCP has locations set, so OPENVPN_UDP for b gives an empty list rather
            // than null.
            assertEquals(listOf("us", "de"), awaitResult<AvailableLocations?> { a.locations(ConnectionType.HYDRA_TCP, it) }.getOrThrow()!!.locations)
            assertEquals(emptyList<String>(), awaitResult<AvailableLocations?> { b.locations(ConnectionType.OPENVPN_UDP, Bundle(), it) }.getOrThrow()!!.locations)
            assertEquals(a.getAccessToken(), awaitResult<String?> { a.getAccessToken(it) }.getOrThrow())
            assertNotEquals(a.getAccessToken(), b.getAccessToken())
            assertTrue(awaitResult<Boolean> { a.isLoggedIn(it) }.getOrThrow())

            // The repository is chosen by the client in opts, so this is carrier acc-a's
            // credential store.
            val creds = DepsLocator.instance().provide(CredentialsRepository::class.java, mapOf("client" to info("acc-a")))!!
            // An expire_time of Long.MAX_VALUE keeps these credentials valid, so a null after
            // logout can only come from logout clearing them.
            creds.store(GsonFactory.getGson().fromJson("""{"expire_time":${Long.MAX_VALUE}}""", PartnerApiCredentials::class.java))
            awaitCompletion { a.logout(it) }.getOrThrow()
            assertFalse(awaitResult<Boolean> { a.isLoggedIn(it) }.getOrThrow())
            // After logout the token reads as an empty string, not null.
            assertEquals("", a.getAccessToken())
            assertNull(creds.credentials())
            // Carrier b stays logged in after a logs out.
            assertTrue(b.isLoggedIn())
            assertTrue(awaitResult<User?> { a.currentUser(it) }.exceptionOrNull() is NotAuthorizedException)
        }
    }

    /** Purchases ("google" by default) and their deletion; refusals reach failure with their content. */
    @Test
    fun purchasesAndRefusals() {
        startSdk()
        BackendStandIn().use { server ->
            val b = backend(info("buy", server.url))
            b.login("p1").getOrThrow() // the stand-in's ids: token 1, then purchases 2..5
            // The server refuses until acceptPurchases(true). The refusal reaches failure as a
            // PartnerApiException carrying the server's content.
            assertEquals("PURCHASE_NOT_PAID", refusal(awaitCompletion { b.purchase("{}", it) }).content)
            server.acceptPurchases(true)
            awaitCompletion { b.purchase("{\"sku\":1}", it) }.getOrThrow()
            awaitCompletion { b.purchase("{}", Bundle(), it) }.getOrThrow()
            awaitCompletion { b.purchase("{}", "amazon", it) }.getOrThrow()
            awaitCompletion { b.purchase("{}", "amazon", Bundle(), it) }.getOrThrow()
            awaitCompletion { b.deletePurchase(2, it) }.getOrThrow()
            awaitCompletion { b.deletePurchase(5, Bundle(), it) }.getOrThrow()
            // Purchase 2 was already deleted, so deleting it a second time is refused as not
            // found.
            assertEquals("PURCHASE_NOT_FOUND", refusal(awaitCompletion { b.deletePurchase(2, it) }).content)

            // The server rejects this token, so purchase and logout both fail with
            // NotAuthorizedException. The failed logout still leaves the backend logged out.
            UnifiedSdkDebug().updateAccessToken("buy", "bogus")
            assertTrue(awaitCompletion { b.purchase("{}", it) }.exceptionOrNull() is NotAuthorizedException)
            assertTrue(awaitCompletion { b.logout(it) }.exceptionOrNull() is NotAuthorizedException)
            assertFalse(b.isLoggedIn())
        }
    }

    /** listenIsLoggedIn fires on a login and a logout, not on a refresh, and stops when cancelled. */
    @Test
    fun listenIsLoggedInFiresOnChangesOnly() {
        startSdk()
        BackendStandIn().use { server ->
            val b = backend(info("listen", server.url))
            // Records each value the listener receives, in order.
            val seen = mutableListOf<Boolean>()
            val subscription = b.listenIsLoggedIn(object : Callback<Boolean> {
                override fun success(data: Boolean) {
                    seen.add(data)
                }

                override fun failure(e: VpnException) {}
            })
            b.login("l1").getOrThrow()
            // A second login as the same user, made through the two-Bundle overload, must not add
            // another true.
            awaitResult<User> { b.login(AuthMethod("anonymous", "l1"), Bundle(), Bundle(), it) }.getOrThrow()
            awaitCompletion { b.logout(Bundle(), it) }.getOrThrow()
            // The login after cancel must not be recorded, so seen ends as [true, false].
            subscription.cancel()
            b.login("l1").getOrThrow()
            assertEquals(listOf(true, false), seen)
        }
    }

    /** A URL that can't be reached is passed over and rotated last; a not-authorized answer doesn't count against its URL. */
    @Test
    fun downUrlFallsOverAndRotatesLast() {
        val app = startSdk()
        BackendStandIn().use { server ->
            val down = BackendStandIn().run { close(); url }
            // The unreachable URL is listed first, so login has to fail over to server.url.
            val info = info("rot", down, server.url)
            val b = backend(info)
            assertEquals("r1", b.login("r1").getOrThrow().name)
            // Gets this client's domains from the rotator factory so their order and usage can be
            // inspected.
            val domains = DepsLocator.instance().provide(UrlRotatorFactory::class.java).create(app, info).domains()
            // After login the unreachable URL has moved behind the working one. The usage values
            // are 0 for server.url and 1 for down.
            assertEquals(listOf(server.url, down), domains.urls)
            assertEquals(listOf(0L, 1L), domains.urls.map(domains.usage))
            UnifiedSdkDebug().updateAccessToken("rot", "bogus")
            assertTrue(awaitResult<User?> { b.currentUser(it) }.exceptionOrNull() is NotAuthorizedException)
            // The NotAuthorizedException leaves the usage of server.url at 0.
            assertEquals(0L, domains.usage(server.url))
        }
    }

    /** Sections are fetched on login and on a change into IDLE, served by read/readAll and reporting, and cleared by logout. */
    @Test
    fun remoteConfigFollowsLoginIdleAndLogout() {
        startSdk()
        BackendStandIn().use { server ->
            server.sections["sdk"] = """{"reporting":{"name":"r1","urls":["http://r"]}}"""
            val a = backend(info("cfg-a", server.url))
            val b = backend(info("cfg-b", server.url))
            a.login("c1").getOrThrow()
            b.login("c2").getOrThrow()
            // Sections arrive asynchronously, so the test polls until both carriers have one.
            eventually { sdkSection("cfg-a") != null && sdkSection("cfg-b") != null }
            val reporting = DepsLocator.instance().provide(ReportUrlProvider::class.java)
            // One AnalyticsConfig per logged-in carrier, both built from the same section.
            assertEquals(List(2) { AnalyticsConfig("r1", listOf("http://r")) }, runBlocking { reporting.provide() })

            server.sections["sdk"] = """{"reporting":{"name":"r2","urls":[]}}"""
            server.sections["fireshield"] = "{\"on\":1}"
            // Moving to CONNECTED and then to IDLE gives the change into IDLE that refetches the
            // new section contents.
            VpnServiceStandIn.changeState(VpnState.CONNECTED)
            VpnServiceStandIn.changeState(VpnState.IDLE)
            eventually { sdkSection("cfg-a") == server.sections["sdk"] && sdkSection("cfg-b") == server.sections["sdk"] }
            val source = DepsLocator.instance().provide(RemoteSdkConfigSource::class.java)
            // readAll gives one entry per carrier holding the section. The server has no cnl
            // section, so that list is empty.
            assertEquals(List(2) { SectionData("{\"on\":1}") }, runBlocking { source.readAll(RemoteSdkConfigSource.fireshieldConfigSection) })
            assertEquals(emptyList<SectionData>(), runBlocking { source.readAll(RemoteSdkConfigSource.cnlConfigSection) })

            awaitCompletion { a.logout(it) }.getOrThrow()
            // Logging a out removes a's stored section.
            eventually { sdkSection("cfg-a") == null }
        }
    }

    /** The remote backend_urls are tried only when fallback URLs are on. */
    @Test
    fun remoteBackendUrlsServeWhenFallbackOn() {
        startSdk()
        BackendStandIn().use { second ->
            val first = BackendStandIn()
            // The first server's sdk section names the second server in backend_urls.
            first.sections["sdk"] = """{"backend_urls":["${second.url}"]}"""
            val b = backend(info("fb", first.url))
            b.login("f1").getOrThrow()
            eventually { sdkSection("fb") != null }
            // The first server is now closed and fallback is off, so the only configured URL is
            // down and login fails.
            first.close()
            assertTrue(b.login("f2").isFailure)
            // The setting is stored asynchronously, so the test waits until the config source
            // reports it before retrying.
            UnifiedSdk.setUseFallbackUrls(true)
            val settings = DepsLocator.instance().provide(UnifiedSdkConfigSource::class.java)
            eventually { settings.isUseFallbackUrls() }
            assertEquals("f2", b.login("f2").getOrThrow().name)
        }
    }
}
