/*
 * A marker class with no fields, methods or constructor parameters.
 */
package unified.vpn.sdk

class NotificationUpdateEvent
