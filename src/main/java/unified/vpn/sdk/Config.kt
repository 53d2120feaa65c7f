package unified.vpn.sdk

/**
 * A carrier's remote config: fetch loads the named sections from the backend.
 */
class Config(
    private val partnerApi: PartnerApi,
    private val tokens: AccessTokenRepository
) {
    /**
     * The token is read at each fetch, so one stored by a later login is used.
     */
    suspend fun fetch(sections: List<SectionDescriptor>, params: Map<String, String>): SectionList {
        return partnerApi.config(tokens.getAccessToken(), sections, params)
    }

    /**
     * Nothing to drop: fetch keeps no state, the fetched sections are cached by
     * RemoteSdkConfigSourceImpl.
     */
    fun reset() {
    }
}
