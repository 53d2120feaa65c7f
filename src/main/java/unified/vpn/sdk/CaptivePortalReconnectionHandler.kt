package unified.vpn.sdk

/**
 * Reconnects after a captive portal; the library only builds it.
 */
class CaptivePortalReconnectionHandler(attempts: Int)
