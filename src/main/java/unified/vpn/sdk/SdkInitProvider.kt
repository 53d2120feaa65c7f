package unified.vpn.sdk

/**
 * Holds the global instance that UnifiedSdk.init creates.
 */
object SdkInitProvider {
    /**
     * Null until set; volatile, so other threads see the assignment.
     */
    @Volatile
    var global: UnifiedSdkGlobal? = null
}
