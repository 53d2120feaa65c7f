package unified.vpn.sdk

import android.content.Context
import android.content.pm.PackageManager

class ResourceReader(private val context: Context) {

    fun readRaw(resId: Int): String {
        // use closes the stream even when reading fails; the text is decoded as UTF-8.
        return context.resources.openRawResource(resId).bufferedReader().use { it.readText() }
    }

    /**
     * The application's meta-data value under key, or null when there is none.
     */
    fun readMetadataConfig(key: String): String? {
        // getString also gives null when the value under key isn't a string.
        return context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(key)
    }
}
