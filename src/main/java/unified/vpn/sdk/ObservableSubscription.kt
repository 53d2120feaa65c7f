/*
 * A handle whose only member is a cancel method with no result.
 */
package unified.vpn.sdk

interface ObservableSubscription {
    fun cancel()
}
