package unified.vpn.sdk

/**
 * Order in which server IPs are tried.
 */
interface ServerIpsRotator
