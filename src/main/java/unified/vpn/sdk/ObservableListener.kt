/*
 * A single-method callback that is handed a String key, which may be null.
 */
package unified.vpn.sdk

interface ObservableListener {
    fun onChange(key: String?)
}
