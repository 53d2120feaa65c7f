/*
 * Registers one listener on the VPN service at construction and fans each of the service's four
 * kinds of event out to its own listener list. Every event is wrapped in a fresh coroutine on the
 * event scope, so the service's call returns before any listener runs. Callers only ever add to
 * these lists; the shown code has no way to remove an entry.
 */
package unified.vpn.sdk

import android.os.Parcelable
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unified.vpn.sdk.service.VpnServiceStandIn

/**
 * The VPN service as this process sees it: calls go out on callDispatcher, and the service's
 * changes reach the added listeners, in order, on eventDispatcher.
 */
class RemoteVpn(
    private val largeBundleHandler: LargeBundleHandler,
    private val remoteService: RemoteServiceImpl,
    private val serializer: VpnCredentialsSerializer,
    internal val callDispatcher: CoroutineDispatcher,
    eventDispatcher: CoroutineDispatcher
) {
    /**
     * The lists are copy-on-write, so an add from another thread can happen during a delivery, and
     * that delivery keeps walking its own snapshot.
     */
    private val vpnListeners = CopyOnWriteArrayList<RemoteVpnStateListener>()
    private val vpnCallbacks = CopyOnWriteArrayList<TypedVpnCallback<*>>()
    private val fireshieldErrorListeners = CopyOnWriteArrayList<FireshieldErrorListener>()
    private val trafficListeners = CopyOnWriteArrayList<TrafficListener>()
    /**
     * All deliveries are launched in this scope.
     */
    private val events = CoroutineScope(eventDispatcher)

    /**
     * Read afresh from RemoteServiceImpl on every access rather than kept in a field.
     */
    internal val service: VpnServiceStandIn
        get() = remoteService.service

    val vpnRouter: VpnRouter
        get() = service.vpnRouter

    /**
     * Runs once per instance, during construction, so service events raised before this point are
     * not seen.
     */
    init {
        service.addListener(object : VpnServiceStandIn.Listener {
            override fun onStateChanged(state: VpnState, error: Throwable?) = dispatch {
                vpnListeners.forEach { it.vpnStateChanged(state, error) }
            }

            override fun onTrafficUpdate(bytesTx: Long, bytesRx: Long) = dispatch {
                trafficListeners.forEach { it.onTrafficUpdate(bytesTx, bytesRx) }
            }

            override fun onFireshieldError(error: FireshieldError) = dispatch {
                fireshieldErrorListeners.forEach { it.onFireshieldError(error) }
            }

            override fun onVpnCall(parcelable: Parcelable) = dispatch {
                vpnCallbacks.forEach { it.deliver(parcelable) }
            }
        })
    }

    /**
     * Each event gets its own launch, so the caller returns at once, and the order of deliveries
     * depends on eventDispatcher.
     */
    private fun dispatch(block: () -> Unit) {
        events.launch { block() }
    }

    /**
     * A callback receives only payloads that are instances of its type. For example, a callback
     * typed for Bundle silently skips every other Parcelable.
     */
    private fun <T> TypedVpnCallback<T>.deliver(parcelable: Parcelable) {
        if (type.isInstance(parcelable)) {
            onVpnCall(type.cast(parcelable)!!)
        }
    }

    /**
     * Duplicates are kept, so a listener added twice gets each event twice. The same holds for the
     * other add methods.
     */
    fun addVpnListener(listener: RemoteVpnStateListener) {
        vpnListeners.add(listener)
    }

    fun addVpnCallback(callback: TypedVpnCallback<*>) {
        vpnCallbacks.add(callback)
    }

    fun addFireshieldErrorListener(listener: FireshieldErrorListener) {
        fireshieldErrorListeners.add(listener)
    }

    fun addTrafficListener(listener: TrafficListener) {
        trafficListeners.add(listener)
    }
}
