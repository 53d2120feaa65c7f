/*
 * Saves the given backend URL list to the shared config source.
 */
package unified.vpn.sdk

internal suspend fun update(
    urls: List<String>
) {
    UnifiedSdkGlobal.instance.configSource.saveBackendUrls(urls)
}
