/*
 * Asynchronous account, traffic, location and purchase calls. The overloads of each differ only in
 * the optional extras and analytics-extras Bundles.
 */
package unified.vpn.sdk

import android.os.Bundle

interface Backend {
    fun login(auth: AuthMethod, callback: Callback<User>)
    fun login(auth: AuthMethod, extras: Bundle, callback: Callback<User>)
    fun login(auth: AuthMethod, extras: Bundle, analyticsExtras: Bundle, callback: Callback<User>)
    fun logout(callback: CompletableCallback)
    fun logout(analyticsExtras: Bundle, callback: CompletableCallback)
    fun currentUser(callback: Callback<User?>)
    fun currentUser(analyticsExtras: Bundle, callback: Callback<User?>)
    fun remainingTraffic(callback: Callback<RemainingTraffic?>)
    fun remainingTraffic(analyticsExtras: Bundle, callback: Callback<RemainingTraffic?>)
    fun locations(connectionType: ConnectionType, callback: Callback<AvailableLocations?>)
    fun locations(connectionType: ConnectionType, analyticsExtras: Bundle, callback: Callback<AvailableLocations?>)
    /**
     * The purchase is given as raw JSON text, with or without a type.
     */
    fun purchase(rawJson: String, callback: CompletableCallback)
    fun purchase(rawJson: String, analyticsExtras: Bundle, callback: CompletableCallback)
    fun purchase(rawJson: String, type: String, callback: CompletableCallback)
    fun purchase(rawJson: String, type: String, analyticsExtras: Bundle, callback: CompletableCallback)
    fun deletePurchase(purchaseId: Int, callback: CompletableCallback)
    fun deletePurchase(purchaseId: Int, analyticsExtras: Bundle, callback: CompletableCallback)
    /**
     * Callback form of reading the access token.
     */
    fun getAccessToken(callback: Callback<String?>)
    /**
     * Synchronous form, returning the token directly.
     */
    fun getAccessToken(): String
    fun isLoggedIn(callback: Callback<Boolean>)
    /**
     * Synchronous form of the login check.
     */
    fun isLoggedIn(): Boolean
    /**
     * Reports changes of the logged-in state until the returned subscription is cancelled.
     */
    fun listenIsLoggedIn(callback: Callback<Boolean>): ObservableSubscription
}
