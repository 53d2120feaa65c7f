package unified.vpn.sdk

/**
 * URLs in the order to try them, and the failure count of each.
 */
class DomainList(val urls: List<String>, val usage: (String) -> Long)
