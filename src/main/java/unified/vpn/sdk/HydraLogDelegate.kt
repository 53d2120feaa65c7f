package unified.vpn.sdk

import android.util.Log
import com.google.gson.Gson

/**
 * Default delegate: writes to android.util.Log the lines at or above the level, which is kept in
 * storage so it lasts across starts.
 */
class HydraLogDelegate(
    private val gson: Gson,
    private val storage: KeyValueStorage
) : UnifiedLogDelegate {

    override fun setLogLevel(level: Int) {
        storage.edit().putLong(KEY_LOG_LEVEL, level.toLong()).apply()
    }

    override fun log(level: Int, tag: String, message: String) {
        // With no level stored the default is VERBOSE, the lowest, so every line passes. With
        // DEBUG stored, DEBUG and ERROR pass but VERBOSE does not.
        if (level >= storage.getLong(KEY_LOG_LEVEL, Log.VERBOSE.toLong())) {
            Log.println(level, tag, message)
        }
    }

    companion object {
        private const val KEY_LOG_LEVEL = "pref_log_level"
    }
}
