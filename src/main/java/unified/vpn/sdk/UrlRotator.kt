/*
 * Contract for ordering backend domains and reporting each URL's request outcome back to it.
 */
package unified.vpn.sdk

interface UrlRotator {
    fun domains(): DomainList

    fun failure(httpUrl: String, error: VpnException)

    fun success(httpUrl: String, result: Any?)
}
