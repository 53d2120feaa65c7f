/*
 * Runs a carrier's account calls through PartnerApi using the stored token. Login saves the token,
 * logout clears it, and each change is announced on the EventBus.
 */
package unified.vpn.sdk

import android.os.Bundle

/**
 * A carrier's account calls: keeps the token that login gives and tells the EventBus of each
 * login and logout.
 */
class CarrierBackend(
    private val tokens: AccessTokenRepository,
    private val credentials: CredentialsRepository,
    private val partnerApi: PartnerApi,
    private val clientInfo: ClientInfo,
    private val eventBus: EventBus
) {
    suspend fun login(auth: AuthMethod, extras: Bundle, analyticsExtras: Bundle): User {
        val result = partnerApi.login(auth)
        // The token is stored before the event is posted, so listeners that read it see the new
        // one.
        tokens.store(result.accessToken)
        eventBus.post(CarrierLoginEvent(clientInfo.carrierId))
        return result.user
    }

    /**
     * The local token and credentials are cleared even when the backend call fails.
     */
    suspend fun logout(analyticsExtras: Bundle) {
        // The backend is sent the token still held, before the finally block blanks it.
        try {
            partnerApi.logout(accessToken())
        } finally {
            // A blank token makes AccessTokenRepository.isValid false.
            tokens.store("")
            credentials.clear()
            eventBus.post(CarrierLogoutEvent(clientInfo.carrierId))
        }
    }

    /**
     * Each call reads the token anew, so after logout these calls send "".
     */
    suspend fun currentUser(analyticsExtras: Bundle): User? = partnerApi.currentUser(accessToken())

    suspend fun remainingTraffic(analyticsExtras: Bundle): RemainingTraffic? = partnerApi.remainingTraffic(accessToken())

    suspend fun locations(connectionType: ConnectionType, analyticsExtras: Bundle): AvailableLocations? =
        partnerApi.locations(accessToken(), connectionType)

    suspend fun purchase(rawJson: String, type: String, analyticsExtras: Bundle) {
        partnerApi.purchase(accessToken(), rawJson, type)
    }

    suspend fun deletePurchase(purchaseId: Int, analyticsExtras: Bundle) {
        partnerApi.deletePurchase(accessToken(), purchaseId)
    }

    /**
     * Reads "" when logged out.
     */
    fun accessToken(): String = tokens.getAccessToken()
}
