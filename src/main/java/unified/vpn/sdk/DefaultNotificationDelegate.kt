package unified.vpn.sdk

/**
 * Default NotificationDelegate; the library only builds it.
 */
class DefaultNotificationDelegate(cnlSwitchHandler: CnlSwitchHandler) : NotificationDelegate
