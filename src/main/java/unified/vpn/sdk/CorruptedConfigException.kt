/*
 * A VpnException that reports itself to tracking under a fixed class name.
 */
package unified.vpn.sdk

class CorruptedConfigException : VpnException {
    constructor(cause: Throwable) : super(cause)
    constructor(message: String) : super(message)

    override fun toTrackerName(): String {
        return "CorruptedConfigException"
    }
}
