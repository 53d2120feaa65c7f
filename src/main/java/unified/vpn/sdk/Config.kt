package unified.vpn.sdk

/**
 * A carrier's remote config: fetch loads the named sections from the backend.
 */
class Config(
    private val partnerApi: PartnerApi,
    private val tokens: AccessTokenRepository
) {
    @Volatile
    private var sections: SectionList? = null

    suspend fun fetch(sections: List<SectionDescriptor>, params: Map<String, String>): SectionList {
        return partnerApi.config(tokens.getAccessToken(), sections, params).also { this.sections = it }
    }

    fun reset() {
        sections = null
    }
}
