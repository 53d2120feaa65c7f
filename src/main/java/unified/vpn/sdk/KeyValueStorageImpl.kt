/*
 * KeyValueStorage over one private SharedPreferences file. Edits are chained on an editor and
 * saved by apply.
 */
package unified.vpn.sdk

import android.content.Context
import android.content.SharedPreferences

class KeyValueStorageImpl(context: Context) : KeyValueStorage {

    /**
     * Every key of the SDK shares the one file "unified_sdk_prefs".
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("unified_sdk_prefs", Context.MODE_PRIVATE)

    /**
     * Each put or remove returns the same editor, so calls chain until apply, which saves them
     * together in the background.
     */
    private class EditorImpl(private val editor: SharedPreferences.Editor) : KeyValueStorage.Editor {
        override fun putLong(key: String, value: Long) = apply { editor.putLong(key, value) }
        override fun putString(key: String, value: String) = apply { editor.putString(key, value) }
        override fun remove(key: String) = apply { editor.remove(key) }
        override fun apply() = editor.apply()
    }

    override fun edit(): KeyValueStorage.Editor = EditorImpl(prefs.edit())

    /**
     * SharedPreferences may return null, so defValue is applied again.
     */
    override fun getString(key: String, defValue: String): String = prefs.getString(key, defValue) ?: defValue

    /**
     * SharedPreferences throws ClassCastException if the key holds a value of another type.
     */
    override fun getLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)

    /**
     * Keys are matched on their start. An empty prefix returns every key.
     */
    override fun keysForPrefix(prefix: String): List<String> = prefs.all.keys.filter { it.startsWith(prefix) }

    /**
     * Keeps a key when it ends with any listed suffix: "a_token" stays when the list holds
     * "token". An empty list removes every key.
     */
    override fun reset(keysToIgnore: List<String>) {
        val editor = prefs.edit()
        prefs.all.keys
            .filterNot { key -> keysToIgnore.any { key.endsWith(it) } }
            .forEach { editor.remove(it) }
        editor.apply()
    }
}
