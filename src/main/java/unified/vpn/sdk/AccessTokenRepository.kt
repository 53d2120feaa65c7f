/*
 * Keeps one carrier's access token under a carrier-prefixed key and notifies subscribers on every
 * store, including the blank store made at logout.
 */
package unified.vpn.sdk

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A carrier's access token, kept in KeyValueStorage; listeners hear of every store.
 */
class AccessTokenRepository(
    private val storage: KeyValueStorage,
    carrier: String
) {
    /**
     * The carrier prefix keeps the tokens of different carriers apart in one storage.
     */
    private val key = "${carrier}_$KEY_ACCESS_TOKEN"
    private val listeners = CopyOnWriteArrayList<ObservableListener>()

    fun store(token: String) {
        storage.edit().putString(key, token).apply()
        // Listeners run on the storing thread after apply. The copy-on-write list lets a listener
        // cancel its subscription while the list is being walked.
        listeners.forEach { it.onChange(key) }
    }

    /**
     * Reads "" when no token was stored.
     */
    fun getAccessToken(): String = storage.getString(key, "")

    /**
     * A blank token, as left by logout, reads as not valid.
     */
    fun isValid(): Boolean = getAccessToken().isNotBlank()

    /**
     * Cancelling the returned subscription removes this listener.
     */
    fun listen(listener: ObservableListener): ObservableSubscription {
        listeners.add(listener)
        return object : ObservableSubscription {
            override fun cancel() {
                listeners.remove(listener)
            }
        }
    }

    companion object {
        private const val KEY_ACCESS_TOKEN = "com.anchorfree.hydrasdk.KEY_ACCESS_TOKEN"
    }
}
