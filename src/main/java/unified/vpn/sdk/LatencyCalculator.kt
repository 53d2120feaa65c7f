package unified.vpn.sdk

/**
 * Measures connection latency; the library only builds it.
 */
class LatencyCalculator
