package unified.vpn.sdk

/**
 * Moves bundles too large for one binder call; the library only builds it.
 */
class LargeBundleHandler
