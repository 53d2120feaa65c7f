/*
 * Keeps the SDK's settings as strings in the shared KeyValueStorage. Booleans are stored as "true"
 * or "false" text, lists and the notification config as Gson JSON, and carriers under a prefix
 * plus their name. Each setter writes through its own editor with apply.
 */
package unified.vpn.sdk

import com.google.gson.reflect.TypeToken

/**
 * The SDK's settings, kept in KeyValueStorage.
 */
class UnifiedSdkConfigSource {

    /**
     * Looked up on first use rather than at construction, and lazy's default mode makes that
     * lookup run only once even when threads race.
     */
    private val storage: KeyValueStorage by lazy {
        DepsLocator.instance().provide(KeyValueStorage::class.java)
    }
    private val gson = GsonFactory.getGson()

    /**
     * Registering the same name again overwrites the carrier stored before.
     */
    fun registerCarrier(name: String, carrier: String) {
        storage.edit().putString(KEY_CARRIER + name, carrier).apply()
    }

    fun unregisterCarrier(name: String) {
        storage.edit().remove(KEY_CARRIER + name).apply()
    }

    fun setUseFallbackUrls(enabled: Boolean) {
        storage.edit().putString(KEY_USE_FALLBACK_URLS, enabled.toString()).apply()
    }

    /**
     * Any stored text other than "true", ignoring case, reads as false, and nothing stored also
     * gives false.
     */
    fun isUseFallbackUrls(): Boolean = storage.getString(KEY_USE_FALLBACK_URLS, "false").toBoolean()

    fun setAnalyticsEnabled(enabled: Boolean) {
        storage.edit().putString(KEY_ANALYTICS_ENABLED, enabled.toString()).apply()
    }

    fun setReconnectionEnabled(enabled: Boolean) {
        storage.edit().putString(KEY_RECONNECTION_ENABLED, enabled.toString()).apply()
    }

    fun saveBackendUrls(urls: List<String>) {
        storage.edit().putString(KEY_BACKEND_URLS, gson.toJson(urls)).apply()
    }

    fun loadBackendUrls(): List<String> {
        val json = storage.getString(KEY_BACKEND_URLS, "")
        // Nothing stored, or only whitespace, gives an empty list without calling Gson.
        if (json.isBlank()) {
            return emptyList()
        }
        // Text that is not a JSON list of strings makes Gson throw.
        return gson.fromJson(json, object : TypeToken<List<String>>() {}.type)
    }

    fun storeNotification(notificationConfig: SdkNotificationConfig) {
        storage.edit().putString(KEY_NOTIFICATION, gson.toJson(notificationConfig)).apply()
    }

    /**
     * A tracking URL set for debugging, "" when there is none.
     */
    fun debugTrackingUrl(): String = storage.getString(KEY_DEBUG_TRACKING_URL, "")

    companion object {
        // The key is this prefix followed by the name, so the name main is stored under
        // pref_carrier:main.
        private const val KEY_CARRIER = "pref_carrier:"
        private const val KEY_USE_FALLBACK_URLS = "pref_use_fallback_urls"
        private const val KEY_ANALYTICS_ENABLED = "pref_analytics_enabled"
        private const val KEY_RECONNECTION_ENABLED = "pref_reconnection_enabled"
        private const val KEY_BACKEND_URLS = "pref_backend_urls"
        private const val KEY_NOTIFICATION = "pref_notification_config"
        private const val KEY_DEBUG_TRACKING_URL = "pref_debug_tracking_url"
    }
}
