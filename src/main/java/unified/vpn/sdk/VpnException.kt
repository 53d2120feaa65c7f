/*
 * Turns any Throwable into a VpnException: cast returns one that already is, and otherwise
 * unexpected wraps it as the cause; the tracker name defaults to the runtime class's simple name.
 */
package unified.vpn.sdk

open class VpnException : Exception {
    constructor(cause: Throwable) : super(cause)
    constructor(message: String) : super(message)

    open fun toTrackerName(): String = javaClass.simpleName

    companion object {
        @JvmStatic
        fun cast(e: Throwable): VpnException = e as? VpnException ?: unexpected(e)

        @JvmStatic
        fun unexpected(e: Throwable): VpnException = VpnException(e)
    }
}
