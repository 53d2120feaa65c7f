/*
 * Keeps one failure counter per URL, stored under the key prefix followed by the URL itself.
 */
package unified.vpn.sdk

/**
 * Failure counts of the URLs tried, kept in KeyValueStorage.
 */
class ReportUrlPrefs(private val storage: KeyValueStorage) {
    /**
     * A URL that was never recorded reads as 0.
     */
    fun failures(url: String): Long = storage.getLong(KEY_FAILURES + url, 0)

    fun setFailures(url: String, failures: Long) {
        storage.edit().putLong(KEY_FAILURES + url, failures).apply()
    }

    fun clear() {
        val editor = storage.edit()
        // Every key under the prefix is removed through one editor, which is applied once.
        storage.keysForPrefix(KEY_FAILURES).forEach { editor.remove(it) }
        editor.apply()
    }

    companion object {
        private const val KEY_FAILURES = "pref_url_failures:"
    }
}
