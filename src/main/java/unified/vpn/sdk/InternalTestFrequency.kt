package unified.vpn.sdk

/**
 * How often internal tests run; the library only builds it.
 */
class InternalTestFrequency(storage: KeyValueStorage)
