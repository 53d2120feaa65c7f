package unified.vpn.sdk

import com.facebook.soloader.SoLoader
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InitTest {
    @Test
    fun initCreatesGlobalAndRegistersParts() {
        SoLoader.setInTestMode()
        UnifiedSdk.init(RuntimeEnvironment.getApplication())
        val global = UnifiedSdkGlobal.getInstance()
        assertSame(global.getCredentialsSource(), DepsLocator.instance().provide(SwitchableCredentialsSource::class.java))
    }
}
