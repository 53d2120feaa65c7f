/*
 * Stores the notification config first, then posts an event so that listeners see the update.
 */
package unified.vpn.sdk

internal suspend fun update(notificationConfig: SdkNotificationConfig) {
    with(UnifiedSdkGlobal.instance) {
        configSource.storeNotification(notificationConfig)
        eventBus.post(NotificationUpdateEvent())
    }
}
