/*
 * Notified of each fireshield error.
 */
package unified.vpn.sdk

interface FireshieldErrorListener {
    fun onFireshieldError(error: FireshieldError)
}
