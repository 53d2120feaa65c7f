/*
 * Single-method callback that receives one value of type T.
 */
package unified.vpn.sdk

interface VpnCallback<T> {
    fun onVpnCall(parcelable: T)
}
