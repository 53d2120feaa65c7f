/*
 * Holds optional class specs that Gson fills from the named JSON keys, for logging, URL rotation,
 * key-value storage, HTTP client setup and notifications.
 */
package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

class DepsData {
    /**
     * A field stays null when its key is absent.
     */
    @SerializedName("logger")
    var loggerClassSpec: ClassSpec<UnifiedLogDelegate>? = null

    @SerializedName("urlRotator")
    var rotatorFactoryClassSpec: ClassSpec<UrlRotatorFactory>? = null

    @SerializedName("keyValueStorage")
    var keyValueStorageClassSpec: ClassSpec<KeyValueStorage>? = null

    @SerializedName("okHttpConfigurer")
    var okHttpConfigurer: ClassSpec<HttpClientConfigurer>? = null

    @SerializedName("notificationDelegate")
    var notificationDelegate: ClassSpec<NotificationDelegate>? = null
}
