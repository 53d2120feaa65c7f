/*
 * Passes each Fireshield error to every listener in a fixed list. It logs the code, then launches
 * a coroutine that calls the listeners in list order while holding the mutex, so runs that share
 * that mutex never overlap.
 */
package unified.vpn.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CompositeFireshieldErrorListener(
    private val scope: CoroutineScope,
    private val mutex: Mutex,
    private val fireshieldErrorListeners: List<FireshieldErrorListener>,
    private val logger: Logger
) : FireshieldErrorListener {
    override fun onFireshieldError(error: FireshieldError) {
        logger.debug("onFireshieldError %d", error.error)
        // Returns before any listener runs, so callers are never blocked by slow listeners.
        scope.launch {
            mutex.withLock {
                for (listener in fireshieldErrorListeners) {
                    // A listener that throws is only logged, so the listeners after it still
                    // receive the error.
                    try {
                        listener.onFireshieldError(error)
                    } catch (e: Throwable) {
                        logger.error(e)
                    }
                }
            }
        }
    }
}
