/*
 * Builds a NetworkSource for a context.
 */
package unified.vpn.sdk

import android.content.Context

object NetworkSourceFactory {
    @JvmStatic
    fun create(context: Context): NetworkSource = NetworkSource(context)
}
