/*
 * Builds a CarrierBackend from the options map, pulling its repositories, API and event bus from
 * DepsLocator.
 */
package unified.vpn.sdk

internal class CarrierBackendFactory : DepsLocator.DepsFactory<CarrierBackend> {
    override fun create(opts: Map<String, Any>?): CarrierBackend? {
        // A null map or a missing "client" key returns null before any dependency is requested; a
        // non-ClientInfo value makes the cast throw.
        val clientInfo = opts?.get("client") as ClientInfo?
            ?: return null

        val accessTokenRepository = DepsLocator.instance()
            .provide(AccessTokenRepository::class.java, opts) as AccessTokenRepository
        val credentialsRepository = DepsLocator.instance()
            .provide(CredentialsRepository::class.java, opts) as CredentialsRepository
        val partnerApi = DepsLocator.instance()
            .provide(PartnerApi::class.java, opts) as PartnerApi
        // The event bus is requested without the options map.
        val eventBus = DepsLocator.instance()
            .provide(EventBus::class.java)

        return CarrierBackend(
            accessTokenRepository,
            credentialsRepository,
            partnerApi,
            clientInfo,
            eventBus
        )
    }
}
