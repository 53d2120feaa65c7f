/*
 * Removes a Fireshield error listener on a background coroutine, so removal may finish after this
 * call returns.
 */
package unified.vpn.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun UnifiedSdk.Companion.removeFireshieldErrorListener(listener: FireshieldErrorListener) {
    CoroutineScope(Dispatchers.Default).launch {
        UnifiedSdkGlobal.removeFireshieldErrorListener(listener)
    }
}
