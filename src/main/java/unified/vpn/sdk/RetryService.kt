package unified.vpn.sdk

/**
 * Retry policy for backend calls; the library only builds it.
 */
class RetryService
