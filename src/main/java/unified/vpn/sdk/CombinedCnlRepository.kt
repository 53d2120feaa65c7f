package unified.vpn.sdk

/**
 * Joins several trusted-network sources; the library only builds it.
 */
class CombinedCnlRepository(repositories: List<CnlRepository>) : CnlRepository
