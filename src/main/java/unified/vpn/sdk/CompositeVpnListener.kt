/*
 * Relays each remote VPN state change to an event bus, then to local listeners. Listener calls run
 * in a launched coroutine under the shared mutex, so separate changes reach the listeners one at a
 * time.
 */
package unified.vpn.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class CompositeVpnListener(
    private val scope: CoroutineScope,
    private val mutex: Mutex,
    private val vpnStateListeners: List<VpnStateListener>,
    private val eventBus: EventBus,
    private val logger: Logger
) : RemoteVpnStateListener {
    override fun vpnStateChanged(state: VpnState, ex: Throwable?) {
        logger.debug("Vpn state changed to %s with exception %s", state, ex)
        eventBus.post(
            VpnStateEvent(
                currentVpnState = state
            )
        )
        scope.launch {
            mutex.withLock {
                try {
                    vpnStateListeners.forEach {
                        // When an error is given, each listener gets vpnError before
                        // vpnStateChanged. A throw from any listener skips the remaining listeners
                        // and is only logged.
                        if (ex != null) {
                            it.vpnError(VpnException.cast(ex))
                        }

                        it.vpnStateChanged(state)
                    }
                } catch (th: Throwable) {
                    logger.error(th)
                }
            }
        }
    }
}
