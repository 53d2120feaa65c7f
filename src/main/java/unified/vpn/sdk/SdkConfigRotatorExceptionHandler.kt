package unified.vpn.sdk

/**
 * Rotates the config on connection errors; the library only builds it.
 */
class SdkConfigRotatorExceptionHandler(attempts: Int)
