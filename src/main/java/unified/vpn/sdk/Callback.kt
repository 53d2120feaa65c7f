/*
 * Result of an asynchronous call: data on success, or a VpnException.
 */
package unified.vpn.sdk

interface Callback<T> {
    fun success(data: T)

    fun failure(e: VpnException)
}
