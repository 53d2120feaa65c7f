package unified.vpn.sdk

/**
 * The backend refused the access token.
 */
class NotAuthorizedException(message: String) : VpnException(message)
