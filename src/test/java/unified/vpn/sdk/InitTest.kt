package unified.vpn.sdk

import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitTest {
    @Test
    fun initCreatesGlobalAndRegistersParts() {
        startSdk()
        val global = UnifiedSdkGlobal.getInstance()
        assertSame(global.getCredentialsSource(), DepsLocator.instance().provide(SwitchableCredentialsSource::class.java))
    }
}
