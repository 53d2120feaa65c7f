/*
 * Builds a UrlRotator from an Android context and a client's info.
 */
package unified.vpn.sdk

import android.content.Context

interface UrlRotatorFactory {
    fun create(context: Context, clientInfo: ClientInfo): UrlRotator
}
