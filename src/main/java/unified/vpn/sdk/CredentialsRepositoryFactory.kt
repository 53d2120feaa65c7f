/*
 * Builds credential repositories keyed by the client's carrier id, reusing the cached one for an
 * id already seen.
 */
package unified.vpn.sdk

class CredentialsRepositoryFactory(
    private val keyValueStorage: KeyValueStorage
) : DepsLocator.DepsFactory<CredentialsRepository> {

    private val cache = mutableMapOf<String, CredentialsRepository>()

    override fun create(opts: Map<String, Any>?): CredentialsRepository? {
        val clientInfo = opts?.let {
            it["client"] as ClientInfo?
        } ?: return null
        val carrierId = clientInfo.carrierId
        cache[carrierId]?.let {
            return it
        }
        val result = CredentialsStorage(keyValueStorage, carrierId)
        cache[carrierId] = result
        return result
    }
}
