/*
 * Records the carrier for a name in the shared config source.
 */
package unified.vpn.sdk

internal suspend fun UnifiedSdkGlobal.registered(name: String, carrier: String) {
    configSource.registerCarrier(name, carrier)
}
