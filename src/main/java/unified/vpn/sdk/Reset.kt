/*
 * Wipes stored SDK preferences except the device id, and keeps the access token unless logging
 * out.
 */
package unified.vpn.sdk

internal suspend fun reset(logout: Boolean) {

    val keysToIgnore = mutableListOf<String>().apply {
        add("pref_hydrasdk_device_id")
        if (!logout) {
            add("com.anchorfree.hydrasdk.KEY_ACCESS_TOKEN")
        }
    }
    UnifiedSdkGlobal.instance.storeHelper.reset(keysToIgnore)
}
