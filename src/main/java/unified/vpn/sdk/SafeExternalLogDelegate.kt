package unified.vpn.sdk

/**
 * Wraps a delegate so that a throwing one never breaks the caller.
 */
class SafeExternalLogDelegate(private val delegate: UnifiedLogDelegate) : UnifiedLogDelegate {
    override fun setLogLevel(level: Int) {
        // runCatching swallows every Throwable, Errors included; nothing is rethrown or logged.
        runCatching { delegate.setLogLevel(level) }
    }

    override fun log(level: Int, tag: String, message: String) {
        runCatching { delegate.log(level, tag, message) }
    }
}
