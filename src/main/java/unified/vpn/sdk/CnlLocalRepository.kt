/*
 * Stores each carrier's trusted-network list as Gson JSON under the key "pref_cnl_list:" plus the
 * carrier id.
 */
package unified.vpn.sdk

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Each carrier's trusted-network list, kept in KeyValueStorage.
 */
class CnlLocalRepository(
    private val gson: Gson,
    private val storage: KeyValueStorage
) : CnlRepository {

    fun load(carrier: String): List<CnlConfig> {
        val json = storage.getString(KEY_CNL + carrier, "")
        // A blank or missing entry gives an empty list, not a parse.
        if (json.isBlank()) {
            return emptyList()
        }
        // The TypeToken keeps the element type, so the items come back as CnlConfig rather than
        // maps.
        return gson.fromJson(json, object : TypeToken<List<CnlConfig>>() {}.type)
    }

    /**
     * Replaces the whole list. An empty list is stored as "[]", which loads back as empty.
     */
    fun store(carrier: String, configs: List<CnlConfig>) {
        storage.edit().putString(KEY_CNL + carrier, gson.toJson(configs)).apply()
    }

    fun clear(carrier: String) {
        storage.edit().remove(KEY_CNL + carrier).apply()
    }

    companion object {
        private const val KEY_CNL = "pref_cnl_list:"
    }
}
