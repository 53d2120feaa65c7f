package unified.vpn.sdk

import android.content.Context

/**
 * Tells whether the network is usable; the library only builds it.
 */
class BaseNetworkStatusProvider private constructor(
    context: Context,
    eventBus: EventBus,
    connectionObserver: ConnectionObserver
) {
    /**
     * The only way to build one, since the constructor is private.
     */
    companion object {
        @JvmStatic
        fun create(context: Context, eventBus: EventBus, connectionObserver: ConnectionObserver) =
            BaseNetworkStatusProvider(context, eventBus, connectionObserver)
    }
}
