/*
 * Tests SDK start-up under Robolectric: each startSdk creates a new UnifiedSdkGlobal, and
 * DepsLocator serves the parts that start-up registers. Dependency classes can be named in JSON
 * under the meta-data key unified.vpn.sdk.deps. setDeps writes that key through the shadow package
 * manager before startSdk reads it. If a type can't be loaded, or the JSON can't be parsed, the
 * default part is served. Locator factories take an opts map whose client entry chooses what they
 * build.
 */
package unified.vpn.sdk

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unified.vpn.sdk.api.DefaultUrlRotatorFactory

@RunWith(RobolectricTestRunner::class)
class InitTest {

    /**
     * A KeyValueStorage with no constructor parameters that delegates to KeyValueStorageImpl, so
     * it can be named by class in the deps meta-data and still work.
     */
    class TestStorage : KeyValueStorage by KeyValueStorageImpl(RuntimeEnvironment.getApplication())

    private fun setDeps(json: String) {
        val app = RuntimeEnvironment.getApplication()
        /**
         * Replaces the whole meta-data Bundle, so each call drops any deps set by an earlier one.
         */
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData = Bundle().apply { putString("unified.vpn.sdk.deps", json) }
    }

    /** init makes a new global instance and the locator serves what configure registered. */
    @Test
    fun initCreatesGlobalAndRegistersParts() {
        startSdk()
        val first = UnifiedSdkGlobal.getInstance()
        // A second startSdk must replace the global instance.
        startSdk()
        val global = UnifiedSdkGlobal.getInstance()
        assertNotSame(first, global)
        val locator = DepsLocator.instance()
        assertSame(global.getCredentialsSource(), locator.provide(SwitchableCredentialsSource::class.java))
        assertSame(global.eventBus, locator.provide(EventBus::class.java))
        assertTrue(locator.provide(KeyValueStorage::class.java) is KeyValueStorageImpl)
        assertTrue(locator.provide(UrlRotatorFactory::class.java) is DefaultUrlRotatorFactory)
        // With no meta-data, the HttpClientConfigurer defaults to its EMPTY object.
        assertSame(HttpClientConfigurer.EMPTY, locator.provide(HttpClientConfigurer::class.java))
        assertTrue(locator.provide(UnifiedLogDelegate::class.java) is SafeExternalLogDelegate)
    }

    /** Classes named in the deps meta-data are used; one that can't be built falls back. */
    @Test
    fun metadataDepsInflateOrFallBack() {
        setDeps("""{"keyValueStorage": {"type": "${TestStorage::class.java.name}"},
            "urlRotator": {"type": "no.such.Factory"}}""")
        startSdk()
        assertTrue(DepsLocator.instance().provide(KeyValueStorage::class.java) is TestStorage)
        assertTrue(DepsLocator.instance().provide(UrlRotatorFactory::class.java) is DefaultUrlRotatorFactory)
        // Malformed JSON brings back the default storage, even though TestStorage was served
        // before.
        setDeps("not json")
        startSdk()
        assertTrue(DepsLocator.instance().provide(KeyValueStorage::class.java) is KeyValueStorageImpl)
    }

    /** A factory builds from opts; a missing client gives null; a singleton is served as is. */
    @Test
    fun locatorFactoriesTakeOptions() {
        startSdk()
        val locator = DepsLocator.instance()
        val client = mapOf("client" to ClientInfo("carrier-a"))
        val tokens = locator.provide(AccessTokenRepository::class.java, client)
        // An equal ClientInfo for the same carrier returns the same instance, while a different
        // carrier gets a different one.
        assertSame(tokens, locator.provide(AccessTokenRepository::class.java, mapOf("client" to ClientInfo("carrier-a"))))
        assertNotSame(tokens, locator.provide(AccessTokenRepository::class.java, mapOf("client" to ClientInfo("carrier-b"))))
        // With no client in opts, the CarrierBackend factory returns null rather than throwing.
        assertEquals(null, locator.provide(CarrierBackend::class.java, emptyMap()))
        // The instance returned by registerSingletonOr is the one that provide serves afterward.
        val kept = locator.registerSingletonOr(Vpn::class.java, null, Vpn())
        assertSame(kept, locator.provide(Vpn::class.java))
    }
}
