package unified.vpn.sdk

/**
 * Suspends, so it can only be called from a coroutine or another suspend function.
 */
internal suspend fun UnifiedSdkGlobal.unregister(name: String) {
    // Removes the carrier id recorded under the instance name.
    configSource.unregisterCarrier(name)
}
