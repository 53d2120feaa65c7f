package unified.vpn.sdk

/**
 * Uploads connection probe results; the library only builds it.
 */
class ProbeResultsUploader(ipInfoFetcher: IpInfoFetcher)
