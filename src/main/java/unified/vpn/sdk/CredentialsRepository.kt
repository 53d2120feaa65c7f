package unified.vpn.sdk

/**
 * A carrier's VPN credentials.
 */
interface CredentialsRepository {
    /**
     * Null when there are no credentials to use.
     */
    fun credentials(): PartnerApiCredentials?

    fun store(credentials: PartnerApiCredentials)

    fun clear()
}
