package unified.vpn.sdk

/**
 * Tests the connection; the library only builds it.
 */
class SdkConnectionTest(
    probe: SdkConnectionProbe,
    networkProbe: NetworkFullProbe,
    connectionStatusProvider: ConnectionStatusProvider
)
