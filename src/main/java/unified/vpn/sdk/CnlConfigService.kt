package unified.vpn.sdk

/**
 * Matches the current network against trusted ones; the library only builds it.
 */
class CnlConfigService(networkStatusProvider: BaseNetworkStatusProvider, repository: CnlRepository)
