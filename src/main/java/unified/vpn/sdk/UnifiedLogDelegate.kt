package unified.vpn.sdk

/**
 * Receives every log line; levels are those of android.util.Log.
 */
interface UnifiedLogDelegate {
    /**
     * May throw; SafeExternalLogDelegate wraps implementations and drops what they throw.
     */
    fun setLogLevel(level: Int)

    fun log(level: Int, tag: String, message: String)
}
