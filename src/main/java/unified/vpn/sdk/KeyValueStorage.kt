package unified.vpn.sdk

interface KeyValueStorage {

    /**
     * Changes are collected and take effect through apply.
     */
    interface Editor {
        fun putLong(key: String, value: Long): Editor
        fun putString(key: String, value: String): Editor
        fun remove(key: String): Editor
        fun apply()
    }

    fun edit(): Editor

    fun getString(key: String, defValue: String): String

    fun getLong(key: String, defValue: Long): Long

    /**
     * Keys that start with prefix, e.g. "pref_cnl_list:" for every carrier's list.
     */
    fun keysForPrefix(prefix: String): List<String>

    /**
     * Removes every key except those that end with one of keysToIgnore.
     */
    fun reset(keysToIgnore: List<String>)
}
