package unified.vpn.sdk

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Delivers each posted event to every registered listener, on the posting thread.
 */
class EventBus(private val context: Context) {

    private val listeners = CopyOnWriteArrayList<BusListener>()

    fun register(listener: BusListener) {
        listeners.add(listener)
    }

    fun post(event: Any) {
        // A listener registered during a post hears only later posts. One that throws stops
        // delivery to the rest.
        listeners.forEach { it.onReceiveEvent(event) }
    }
}
