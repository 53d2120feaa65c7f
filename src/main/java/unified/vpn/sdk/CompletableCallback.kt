/*
 * Result of an asynchronous call that returns no data: completed or failed.
 */
package unified.vpn.sdk

interface CompletableCallback {
    fun complete()

    fun error(e: VpnException)
}
