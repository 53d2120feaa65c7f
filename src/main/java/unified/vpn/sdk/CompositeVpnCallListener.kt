package unified.vpn.sdk

import android.os.Build
import android.os.Parcelable
import androidx.annotation.RequiresApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Композитный [VpnCallback]. Форвардит каждый вызов всем зарегистрированным
 * listener'ам под mutex'ом.
 *
 * @param scope [CoroutineScope] для фоновой обработки.
 * @param mutex [kotlinx.coroutines.sync.Mutex] для сериализации forwarding.
 * @param vpnCallbacks список listener'ов.
 * @param logger логгер.
 */
class CompositeVpnCallListener(
    private val scope: CoroutineScope,
    private val mutex: Mutex,
    private val vpnCallbacks: List<VpnCallback<Parcelable>>,
    private val logger: Logger
) : TypedVpnCallback<Parcelable>(Parcelable::class.java) {

    /**
     * Доставляет вызов всем зарегистрированным listener'ам.
     *
     * @param parcelable payload вызова.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    override fun onVpnCall(parcelable: Parcelable) {
        // toString runs on the caller's thread, before the async hand-off.
        logger.debug("onVpnCall %s", parcelable.toString())
        // Returns before delivery. Every listener gets the same parcelable instance, one batch at
        // a time, and an exception from one is only logged.
        scope.launch {
            mutex.withLock {
                for (listener in vpnCallbacks) {
                    try {
                        listener.onVpnCall(parcelable)
                    } catch (e: Throwable) {
                        logger.error(e)
                    }
                }
            }
        }
    }
}
