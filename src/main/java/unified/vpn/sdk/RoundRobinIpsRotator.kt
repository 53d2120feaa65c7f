package unified.vpn.sdk

/**
 * Default ServerIpsRotator; the library only builds it.
 */
class RoundRobinIpsRotator : ServerIpsRotator
