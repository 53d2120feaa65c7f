package unified.vpn.sdk

/**
 * When probes run; the library only builds it.
 */
class ProbeConfig(delaySeconds: Int, intervalSeconds: Long)
