package unified.vpn.sdk

/**
 * The backend refused the call; content is its result code.
 */
class PartnerApiException(val content: String) : VpnException(content)
