package unified.vpn.sdk

/**
 * Builds the VPN service notification.
 */
interface NotificationDelegate
