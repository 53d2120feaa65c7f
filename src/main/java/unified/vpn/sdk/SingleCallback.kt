/*
 * A generic callback that takes one value and has no error path.
 */
package unified.vpn.sdk

interface SingleCallback<T> {
    fun accept(value: T)
}
