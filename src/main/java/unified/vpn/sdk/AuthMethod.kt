package unified.vpn.sdk

/**
 * How a user signs in: the kind of sign-in and its token.
 */
data class AuthMethod(val type: String, val token: String)
