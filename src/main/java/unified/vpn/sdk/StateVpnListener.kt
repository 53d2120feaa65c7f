/*
 * Wraps a VpnStateListener and forwards a state only when it differs from the last one, under a
 * lock, while errors pass straight through. Equality follows the wrapped delegate.
 */
package unified.vpn.sdk

class StateVpnListener(private val delegate: VpnStateListener) : VpnStateListener {
    val originListener: VpnStateListener get() = delegate
    private var lastState: VpnState? = null
    fun initialState(state: VpnState) {
        synchronized(this) {
            // Once any state has been delivered, initialState does nothing, so it can't overwrite
            // a newer state.
            if (lastState == null) {
                vpnStateChanged(state)
            }
        }
    }

    override fun vpnStateChanged(state: VpnState) {
        synchronized(this) {
            if (lastState != state) {
                lastState = state
                delegate.vpnStateChanged(state)
            }
        }
    }

    override fun vpnError(e: VpnException) {
        delegate.vpnError(e)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other is StateVpnListener) {
            return delegate == other.delegate
        }
        return if (other is VpnStateListener) {
            delegate === other
        } else false
    }

    override fun hashCode(): Int {
        return delegate.hashCode()
    }
}
