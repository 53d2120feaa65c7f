/*
 * Tests stored settings and per-instance state under Robolectric. Results are read directly from
 * the KeyValueStorage, UnifiedSdkConfigSource and EventBus that DepsLocator serves. Each test
 * starts the SDK, calls UnifiedSdk and UnifiedSdkDebug entry points, and polls with eventually
 * because many writes land asynchronously. The tests cover named instances and their carrier
 * records, device info and application config, backend URLs with fallback and rotation, persisted
 * flags and log level, callback threads, reset, per-carrier CNL lists, debug credential edits and
 * telemetry URL order. Notification and CNL changes are checked by reading storage when a
 * NotificationUpdateEvent arrives.
 */
package unified.vpn.sdk

import android.os.Looper
import android.util.Log
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import unified.vpn.sdk.UnifiedSdkConfig.CallbackMode

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * The locator is fetched once per test object. storage and configSource are getters, so each
     * use asks the locator again and sees what the latest startSdk registered.
     */
    private val locator = DepsLocator.instance()
    private val storage get() = locator.provide(KeyValueStorage::class.java)
    private val configSource get() = locator.provide(UnifiedSdkConfigSource::class.java)

    private fun sdk(name: String, carrier: String) =
        UnifiedSdk.getInstance(name, ClientInfo(carrier), UnifiedSdkConfig.newBuilder().build())
    /**
     * Reads a stored string with an empty default, so a removed or never-written key reads as
     * empty.
     */
    private fun kv(key: String) = storage.getString(key, "")
    private fun put(key: String, value: String) = storage.edit().putString(key, value).apply()
    private fun logged(text: String) = ShadowLog.getLogs().any { text in it.msg }
    /**
     * Registers a bus listener that calls read on every NotificationUpdateEvent, and returns the
     * list it fills. Because read runs when the event arrives, each entry shows what storage held
     * at that moment.
     */
    private fun onUpdate(read: () -> Any) = mutableListOf<Any>().also { seen ->
        locator.provide(EventBus::class.java).register(object : BusListener {
            override fun onReceiveEvent(event: Any) {
                if (event is NotificationUpdateEvent) seen += read()
            }
        })
    }
    /**
     * Full test credentials that differ only in the user argument. Values stored per carrier can
     * then be told apart and compared with equals.
     */
    private fun creds(user: String) = PartnerApiCredentials(
        "hydra", user, "p", "cert", "ip1", "ovpn", "ip2", 1L, Long.MAX_VALUE, "hc", "US", "CA",
        listOf(PartnerApiCredentials.Server("ip", "s", "US")), "px", "cf", "hr", "fc"
    )

    /** One registered instance per name, in CarrierDepsHolder; cleared by name or all. */
    @Test
    fun instancesPerNameAndClear() {
        startSdk()
        val a = sdk("a", "c1")
        sdk("b", "c2")
        assertSame(a, UnifiedSdk.getInstance("a"))
        // An existing name wins: asking for a again with carrier c3 returns the same instance, and
        // c3 never reaches the holder.
        assertSame(a, sdk("a", "c3"))
        // The no-argument getInstance returns the instance for carrier c0, which is why c0 appears
        // among the holder's keys.
        assertSame(UnifiedSdk.getInstance(ClientInfo("c0")), UnifiedSdk.getInstance())
        val holder = locator.provide(CarrierDepsHolder::class.java)
        // The holder is keyed by carrier id, and configs and backends have the same keys.
        assertEquals(setOf("c0", "c1", "c2"), holder.configs.keys)
        assertEquals(holder.configs.keys, holder.backends.keys)
        // Each instance name records its carrier under pref_carrier:<name>, and the write is
        // asynchronous.
        eventually { kv("pref_carrier:a") == "c1" && kv("pref_carrier:b") == "c2" }
        // Clearing an unknown name changes nothing. Clearing a drops c1 from both maps and removes
        // a's pref_carrier entry.
        UnifiedSdk.clearInstance("unknown")
        UnifiedSdk.clearInstance("a")
        eventually { holder.backends.keys == setOf("c0", "c2") && kv("pref_carrier:a") == "" }
        assertEquals(setOf("c0", "c2"), holder.configs.keys)
        // After clearInstance, getInstance by that name throws NullPointerException.
        assertThrows(NullPointerException::class.java) { UnifiedSdk.getInstance("a") }
        UnifiedSdk.clearInstances()
        eventually { holder.configs.isEmpty() && holder.backends.isEmpty() && kv("pref_carrier:b") == "" }
    }

    /** getInfo: device id and version; getApplicationConfig: the sdk section or "". */
    @Test
    fun infoAndApplicationConfig() {
        startSdk()
        val a = sdk("a", "c1")
        val b = sdk("b", "c2")
        val id = awaitResult<SdkInfo> { a.getInfo(it) }.getOrThrow().deviceId
        // Both instances report the same device id and the same version string.
        assertEquals(SdkInfo(id, "6.0.1"), awaitResult<SdkInfo> { b.getInfo(it) }.getOrThrow())
        // Stores a config for c1 only; the sdk section is held as a JSON string inside sections.
        put("sdk:config:key:c1", """{"sections":{"sdk":"{\"k\":1}"}}""")
        // Adapts the SingleCallback form so that awaitResult can wait for its value.
        fun appConfig(sdk: UnifiedSdk) = awaitResult<String> { cb ->
            sdk.getApplicationConfig(object : SingleCallback<String> { override fun accept(value: String) = cb.success(value) })
        }.getOrThrow()
        assertEquals("""{"k":1}""", appConfig(a))
        // With nothing stored for c2, the result is an empty string rather than a failure.
        assertEquals("", appConfig(b))
    }

    /** Saved URLs reach the rotator with fallback on; debug clears its stats. */
    @Test
    fun urlsFallbackAndRotatorStats() {
        val app = startSdk()
        val own = listOf("https://c")
        val rotator = locator.provide(UrlRotatorFactory::class.java).create(app, ClientInfo("c1", own))
        val saved = listOf("https://a/", "b")
        // Saved URLs are stored exactly as given, with the trailing slash and the missing scheme.
        // The rotator ignores them while fallback is off.
        UnifiedSdk.update(saved)
        eventually { configSource.loadBackendUrls() == saved }
        assertEquals(own, rotator.domains().urls)
        UnifiedSdk.setUseFallbackUrls(true)
        val all = listOf("https://a", "https://b", "https://c")
        eventually { rotator.domains().urls == all }
        rotator.failure("https://a", VpnException("x"))
        assertEquals(all.drop(1) + all[0], rotator.domains().urls)
        // Clearing the stats restores the original order.
        UnifiedSdkDebug().clearUrlRotatorStats()
        assertEquals(all, rotator.domains().urls)
        UnifiedSdkDebug().setUseFallbackUrls(false)
        eventually { rotator.domains().urls == own }
    }

    /** Flags persist, notification stored then event, a failed update stops no later one, log level filters lines. */
    @Test
    fun settingsPersistedAndLogLevel() {
        startSdk()
        // Captures the stored notification config each time a NotificationUpdateEvent arrives.
        val seen = onUpdate { kv("pref_notification_config") }
        UnifiedSdk.setReconnectionEnabled(false)
        UnifiedSdk.setAnalyticsEnabled(true)
        UnifiedSdk.update(SdkNotificationConfig("T1", "M1"))
        eventually { seen.size == 1 && kv("pref_reconnection_enabled") == "false" && kv("pref_analytics_enabled") == "true" }
        // The captured text already holds T1, which shows the config is stored before the event is
        // sent.
        assertTrue("T1" in seen[0] as String)
        // This second listener throws. Its failure must be logged, and it must not stop the
        // settings writes that follow.
        onUpdate { error("listener failed") }
        UnifiedSdk.update(SdkNotificationConfig("T2", "M2"))
        eventually { logged("listener failed") }
        UnifiedSdk.setReconnectionEnabled(true)
        eventually { kv("pref_reconnection_enabled") == "true" }
        // At ERROR level the expireCredentials line for c1 is not logged. After switching to
        // DEBUG, the line for c2 is logged.
        UnifiedSdk.setLoggingLevel(Log.ERROR)
        UnifiedSdkDebug().expireCredentials("c1")
        UnifiedSdk.setLoggingLevel(Log.DEBUG)
        UnifiedSdkDebug().expireCredentials("c2")
        assertFalse(logged("expireCredentials: c1"))
        assertTrue(logged("expireCredentials: c2"))
    }

    /** BINDER calls back on the worker, BACKGROUND off main, UI on main. */
    @Test
    fun callbackModeMovesCallbacks() {
        startSdk()
        val backend = sdk("a", "c1").getBackend()
        // Returns the thread on which the getAccessToken callback runs.
        fun thread() = awaitResult<Thread> { cb ->
            backend.getAccessToken(object : Callback<String?> {
                override fun success(data: String?) = cb.success(Thread.currentThread())
                override fun failure(e: VpnException) = cb.failure(e)
            })
        }.getOrThrow()
        val main = Looper.getMainLooper().thread
        // Thread-name prefix of the kotlinx.coroutines Dispatchers.Default workers.
        val worker = "DefaultDispatcher-worker"
        try {
            // BINDER delivers the callback on the coroutine worker that ran the call.
            UnifiedSdk.update(CallbackMode.BINDER)
            assertTrue(thread().name.startsWith(worker))
            UnifiedSdk.update(CallbackMode.BACKGROUND)
            // BACKGROUND uses some other thread, which is neither main nor a Default worker.
            assertFalse(thread().let { it == main || it.name.startsWith(worker) })
            UnifiedSdk.update(CallbackMode.UI)
            assertSame(main, thread())
        } finally {
            // Restores UI mode even when an assertion fails, so the mode set here doesn't carry
            // past this test.
            UnifiedSdk.update(CallbackMode.UI)
        }
    }

    /** reset keeps the device id, and the tokens unless logout. */
    @Test
    fun resetKeepsDeviceIdAndTokens() {
        startSdk()
        val a = sdk("a", "c1").getBackend()
        val b = sdk("b", "c2")
        val id = awaitResult<SdkInfo> { b.getInfo(it) }.getOrThrow().deviceId
        UnifiedSdkDebug().run { updateAccessToken("c1", "t1"); updateAccessToken("c2", "t2") }
        configSource.saveBackendUrls(listOf("https://x"))
        // reset(false) drops the saved backend URLs but keeps both carriers' tokens.
        awaitCompletion { UnifiedSdk.reset(false, it) }.getOrThrow()
        assertTrue(configSource.loadBackendUrls().isEmpty())
        assertEquals("t1" to "t2", a.getAccessToken() to b.getBackend().getAccessToken())
        // reset(true) also logs out every carrier, and the device id still matches the one read
        // before.
        awaitCompletion { UnifiedSdk.reset(true, it) }.getOrThrow()
        assertFalse(a.isLoggedIn() || b.getBackend().isLoggedIn())
        assertEquals(id, awaitResult<SdkInfo> { b.getInfo(it) }.getOrThrow().deviceId)
    }

    /** Cnl lists per carrier, stored then event, cleared alone. */
    @Test
    fun cnlPerCarrier() {
        startSdk()
        val cnl1 = sdk("a", "c1").getCnl()
        val cnl2 = sdk("b", "c2").getCnl()
        // A repository over the same storage, used to read c1's stored list whenever an update
        // event arrives.
        val repo = CnlLocalRepository(GsonFactory.getGson(), storage)
        val seen = onUpdate { repo.load("c1") }
        val list1 = listOf(CnlConfig("home"), CnlConfig("work", "aa:bb"))
        val list2 = listOf(CnlConfig("cafe"))
        fun load(cnl: Cnl) = awaitResult<List<CnlConfig>> { cnl.loadList(it) }.getOrThrow()
        assertEquals(emptyList<CnlConfig>(), load(cnl1))
        // The two updates and the clear each raise one event. At those events c1 holds list1, then
        // list1 again (from c2's update), then empty.
        awaitCompletion { cnl1.updateList(list1, it) }.getOrThrow()
        awaitCompletion { cnl2.updateList(list2, it) }.getOrThrow()
        // Clearing c1 leaves c2's list untouched.
        awaitCompletion { cnl1.clear(it) }.getOrThrow()
        assertEquals(emptyList<CnlConfig>() to list2, load(cnl1) to load(cnl2))
        assertEquals(listOf(list1, list1, emptyList<CnlConfig>()), seen)
    }

    /** Debug calls set a carrier's token, credential expiry and login. */
    @Test
    fun debugTokensAndCredentials() {
        startSdk()
        val debug = UnifiedSdkDebug()
        val b1 = sdk("a", "c1").getBackend()
        val b2 = sdk("b", "c2").getBackend()
        // Setting a token is enough for isLoggedIn to return true.
        debug.updateAccessToken("c1", "t1")
        debug.updateAccessToken("c2", "t2")
        assertEquals("t1" to "t2", b1.getAccessToken() to b2.getAccessToken())
        assertTrue(b1.isLoggedIn() && b2.isLoggedIn())
        val s1 = CredentialsStorage(storage, "c1").apply { store(creds("u1")) }
        val s2 = CredentialsStorage(storage, "c2").apply { store(creds("u2")) }
        // expireCredentials makes credentials() return null. notExpireCredentials brings back the
        // same stored values, so the data itself was kept.
        debug.expireCredentials("c1")
        assertNull(s1.credentials())
        debug.notExpireCredentials("c1")
        assertEquals(creds("u1"), s1.credentials())
        // Replaces only the username and password in c2's stored credentials.
        debug.expireCredentialsUserNamePassword("c2", "nu", "np")
        assertEquals(creds("u2").copy(username = "nu", password = "np"), s2.credentials())
        // A carrier with nothing stored stays null, and the call logs that the stored creds are
        // empty.
        debug.expireCredentialsUserNamePassword("c3", "x", "y")
        assertNull(CredentialsStorage(storage, "c3").credentials())
        assertTrue(logged("stored creds are empty"))
    }

    /** TelemetryUrlProvider gives its providers' configs in order. */
    @Test
    fun telemetryUrlsInProviderOrder() {
        startSdk()
        // A debug tracking URL is listed first, as hydra_kit, ahead of the reporting config from
        // c1's stored sdk section.
        put("pref_debug_tracking_url", "https://d")
        put("sdk:config:key:c1", """{"sections":{"sdk":"{\"reporting\":{\"name\":\"r\",\"urls\":[\"https://r\"]}}"}}""")
        assertEquals(
            listOf(AnalyticsConfig("hydra_kit", listOf("https://d")), AnalyticsConfig("r", listOf("https://r"))),
            runBlocking { locator.provide(ReportUrlProvider::class.java).provide() }
        )
    }
}
