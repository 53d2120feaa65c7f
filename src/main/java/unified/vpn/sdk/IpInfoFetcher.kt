package unified.vpn.sdk

/**
 * Fetches the public IP information; the library only builds it.
 */
class IpInfoFetcher(networkLayer: SdkNetworkLayer)
