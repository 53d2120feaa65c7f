package unified.vpn.sdk

/**
 * Probes the backend through the network layer; the library only builds it.
 */
class SdkConnectionProbe(networkLayer: SdkNetworkLayer)
