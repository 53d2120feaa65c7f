/*
 * Builds one AccessTokenRepository per carrier id from the "client" option, and caches it so later
 * calls for that carrier return the same instance.
 */
package unified.vpn.sdk

class AccessTokenRepositoryFactory(
    private val keyValueStorage: KeyValueStorage
) : DepsLocator.DepsFactory<AccessTokenRepository> {

    private val cache: MutableMap<String, AccessTokenRepository> = mutableMapOf()

    override fun create(opts: Map<String, Any>?): AccessTokenRepository? {
        // Yields null when opts is null or has no "client" entry.
        val client = opts?.get("client") as ClientInfo? ?: return null
        return cache.getOrPut(client.carrierId) {
            AccessTokenRepository(keyValueStorage, client.carrierId)
        }
    }
}
