/*
 * A value pair of a notification's title and message text.
 */
package unified.vpn.sdk

data class SdkNotificationConfig(val title: String, val message: String)
