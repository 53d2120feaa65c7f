package unified.vpn.sdk

/**
 * The last fireshield error, null when there was none.
 */
data class FireshieldErrorStatus(val lastError: FireshieldError?)
