/*
 * Adapts the callback-style Backend interface onto CarrierBackend and AccessTokenRepository. Each
 * asynchronous call hands a block to withCallback or withCompletableCallback, together with the
 * shared coroutine scope and callback executor. The shorter overloads fill absent arguments with
 * empty Bundles before reaching that full form. Token and login-state queries also have blocking
 * variants that read the repository directly, and listenIsLoggedIn turns repository change
 * notifications into login-state callbacks.
 */
package unified.vpn.sdk

import android.os.Bundle
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope

internal class BackendImpl(
    private val carrierBackend: CarrierBackend,
    private val accessTokenRepository: AccessTokenRepository,
    private val callbackExecutor: Executor,
    private val scope: CoroutineScope
) : Backend {
    override fun login(auth: AuthMethod, extras: Bundle, callback: Callback<User>) {
        // Delegates with an empty analytics Bundle, so every login variant ends in the
        // four-argument form.
        login(auth, extras, Bundle(), callback)
    }

    override fun login(auth: AuthMethod, extras: Bundle, analyticsExtras: Bundle, callback: Callback<User>) {
        withCallback(scope, callbackExecutor, callback) {
            carrierBackend.login(auth, extras, analyticsExtras)
        }
    }

    override fun login(auth: AuthMethod, callback: Callback<User>) {
        login(auth, Bundle(), Bundle(), callback)
    }

    override fun logout(analyticsExtras: Bundle, callback: CompletableCallback) {
        withCompletableCallback(scope, callbackExecutor, callback) {
            carrierBackend.logout(analyticsExtras)
        }
    }

    override fun logout(callback: CompletableCallback) {
        logout(Bundle(), callback)
    }

    override fun currentUser(analyticsExtras: Bundle, callback: Callback<User?>) {
        withCallback(scope, callbackExecutor, callback) {
            carrierBackend.currentUser(analyticsExtras)
        }
    }

    override fun currentUser(callback: Callback<User?>) {
        currentUser(Bundle(), callback)
    }

    override fun remainingTraffic(callback: Callback<RemainingTraffic?>) {
        remainingTraffic(Bundle(), callback)
    }

    override fun remainingTraffic(analyticsExtras: Bundle, callback: Callback<RemainingTraffic?>) {
        withCallback(scope, callbackExecutor, callback) {
            carrierBackend.remainingTraffic(analyticsExtras)
        }
    }

    override fun locations(connectionType: ConnectionType, callback: Callback<AvailableLocations?>) {
        locations(connectionType, Bundle(), callback)
    }

    override fun locations(connectionType: ConnectionType, analyticsExtras: Bundle, callback: Callback<AvailableLocations?>) {
        withCallback(scope, callbackExecutor, callback) {
            carrierBackend.locations(connectionType, analyticsExtras)
        }
    }

    override fun purchase(rawJson: String, callback: CompletableCallback) {
        // Purchase overloads without a type default it to "google", and missing analytics extras
        // become an empty Bundle, so all four end in the full form.
        purchase(rawJson, "google", Bundle(), callback)
    }

    override fun purchase(rawJson: String, analyticsExtras: Bundle, callback: CompletableCallback) {
        purchase(rawJson, "google", analyticsExtras, callback)
    }

    override fun purchase(rawJson: String, type: String, callback: CompletableCallback) {
        purchase(rawJson, type, Bundle(), callback)
    }

    override fun purchase(rawJson: String, type: String, analyticsExtras: Bundle, callback: CompletableCallback) {
        withCompletableCallback(scope, callbackExecutor, callback) {
            carrierBackend.purchase(rawJson, type, analyticsExtras)
        }
    }

    override fun deletePurchase(purchaseId: Int, callback: CompletableCallback) {
        deletePurchase(purchaseId, Bundle(), callback)
    }

    override fun deletePurchase(purchaseId: Int, analyticsExtras: Bundle, callback: CompletableCallback) {
        withCompletableCallback(scope, callbackExecutor, callback) {
            carrierBackend.deletePurchase(purchaseId, analyticsExtras)
        }
    }

    override fun getAccessToken(callback: Callback<String?>) {
        withCallback(scope, callbackExecutor, callback) {
            accessTokenRepository.getAccessToken()
        }
    }

    /**
     * Blocking variant: reads the repository on the caller's thread rather than going through the
     * scope and executor.
     */
    override fun getAccessToken(): String {
        return accessTokenRepository.getAccessToken()
    }

    override fun isLoggedIn(callback: Callback<Boolean>) {
        withCallback(scope, callbackExecutor, callback) {
            accessTokenRepository.isValid()
        }
    }

    override fun isLoggedIn(): Boolean {
        return accessTokenRepository.isValid()
    }

    override fun listenIsLoggedIn(callback: Callback<Boolean>): ObservableSubscription {
        // Captured once at subscription time so the listener reports only real transitions; the
        // returned subscription is whatever the repository's listen gives back.
        var lastValue = isLoggedIn()
        return accessTokenRepository.listen(object: ObservableListener {
            // The changed key is ignored, and every notification re-reads the whole login state.
            // Example: starting logged in, a change that leaves the token invalid posts
            // success(false), and a further change that keeps it invalid posts nothing.
            override fun onChange(key: String?) {
                val newValue = isLoggedIn()
                if (lastValue != newValue) {
                    callbackExecutor.execute {
                        callback.success(newValue)
                    }
                }
                // Updated after the comparison so the next notification is compared against the
                // latest seen state, not the initial one.
                lastValue = newValue
            }
        })
    }

}
