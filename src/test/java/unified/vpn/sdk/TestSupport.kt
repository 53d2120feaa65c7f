package unified.vpn.sdk

import android.app.Application
import android.os.Looper
import com.facebook.soloader.SoLoader
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unified.vpn.sdk.service.VpnServiceStandIn

/** Does the host's part, then starts the SDK as an app would. */
fun startSdk(): Application {
    val app = RuntimeEnvironment.getApplication()
    // Set before UnifiedSdk.init so the SDK can start on the test JVM.
    SoLoader.setInTestMode()
    // Resets before init so no state from a previous test reaches the new instance.
    VpnServiceStandIn.reset()
    UnifiedSdk.init(app)
    return app
}

/** Runs main-looper work until check holds; callbacks are delivered there by default. */
fun eventually(check: () -> Boolean) {
    // Gives up after 10,000 ms with "Timed out".
    val end = System.currentTimeMillis() + 10_000
    while (!check()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        // Callbacks queued on the main looper run only when it is idled here.
        shadowOf(Looper.getMainLooper()).idle()
        // A short pause lets worker threads make progress between checks.
        Thread.sleep(5)
    }
}

/** The result that call hands its Callback, failures as VpnException. */
fun <T> awaitResult(call: (Callback<T>) -> Unit): Result<T> {
    // If the callback fires twice, the last result wins.
    var result: Result<T>? = null
    call(object : Callback<T> {
        override fun success(data: T) {
            result = Result.success(data)
        }

        override fun failure(e: VpnException) {
            result = Result.failure(e)
        }
    })
    eventually { result != null }
    return result!!
}

/** The outcome that call hands its CompletableCallback. */
fun awaitCompletion(call: (CompletableCallback) -> Unit): Result<Unit> {
    var result: Result<Unit>? = null
    call(object : CompletableCallback {
        override fun complete() {
            result = Result.success(Unit)
        }

        override fun error(e: VpnException) {
            result = Result.failure(e)
        }
    })
    eventually { result != null }
    return result!!
}
