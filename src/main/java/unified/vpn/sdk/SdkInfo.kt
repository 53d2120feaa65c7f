/*
 * A value pair of a device id and the SDK version text.
 */
package unified.vpn.sdk

data class SdkInfo(val deviceId: String, val sdkVersion: String)
