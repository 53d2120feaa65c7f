package unified.vpn.sdk

/**
 * Process-wide event tracker; events go to the delegate set last.
 */
class Tracker private constructor() {
    /**
     * Volatile, so a delegate set on one thread is seen by others.
     */
    @Volatile
    private var delegate: Telemetry? = null

    fun setTrackerDelegate(delegate: Telemetry) {
        this.delegate = delegate
    }

    companion object {
        @JvmField
        val INSTANCE = Tracker()
    }
}
