package unified.vpn.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Композитный [TrafficListener] — сам пушит [VpnTrafficEvent] в EventBus
 * и форвардит вызов каждому listener'у из переданного списка.
 *
 * Каждый forward идёт под mutex'ом через `scope.launch{}`: serialized доступ
 * + изоляция от exceptions каждого listener'а.
 *
 * @param scope [CoroutineScope] для фоновой обработки.
 * @param mutex [kotlinx.coroutines.sync.Mutex] для атомарности forwarding.
 * @param trafficListeners наблюдатели трафика.
 * @param eventBus шина событий.
 * @param logger логгер.
 */
class CompositeTrafficListener(
    private val scope: CoroutineScope,
    private val mutex: Mutex,
    private val trafficListeners: List<TrafficListener>,
    private val eventBus: EventBus,
    private val logger: Logger
) : TrafficListener {

    /**
     * Доставляет traffic stats: пушит в EventBus + форвардит всем listener'ам.
     *
     * @param bytesTx байты отправлено.
     * @param bytesRx байты принято.
     */
    override fun onTrafficUpdate(bytesTx: Long, bytesRx: Long) {
        logger.debug("onTrafficUpdate tx: %d rx: %d", bytesTx, bytesRx)
        // Posted synchronously, before any listener sees this update. VpnTrafficEvent gets rx
        // first, then tx, the reverse of this method's parameter order.
        eventBus.post(VpnTrafficEvent(bytesRx, bytesTx))
        // Listeners run later under the mutex, so batches never overlap. One throwing listener is
        // logged and skipped without blocking the rest.
        scope.launch {
            mutex.withLock {
                for (listener in trafficListeners) {
                    try {
                        listener.onTrafficUpdate(bytesTx, bytesRx)
                    } catch (e: Throwable) {
                        logger.error(e)
                    }
                }
            }
        }
    }
}
