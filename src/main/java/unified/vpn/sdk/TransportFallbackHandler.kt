package unified.vpn.sdk

/**
 * Falls back to another transport on failure; the library only builds it.
 */
class TransportFallbackHandler(switcherParametersReader: SwitcherParametersReader)
