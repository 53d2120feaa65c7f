/*
 * Debug hooks that change live SDK state by looking up dependencies from DepsLocator at call time,
 * relying on the registrations made in UnifiedSdkDeps.configure. They can flip the fallback-URL
 * setting in the background, clear URL rotator stats, overwrite a carrier's access token, move a
 * carrier's credential expiry timestamp 30 minutes into the past or future, and rewrite the
 * username and password of stored credentials.
 */
package unified.vpn.sdk

import androidx.annotation.Keep
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Keep
class UnifiedSdkDebug {
    /**
     * Nothing here cancels this scope, so each launch runs to completion independently of the
     * caller.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    fun setUseFallbackUrls(use: Boolean) {
        LOGGER.debug("#DEBUG setUseFallbackUrls: %s", use)
        val configSource = DepsLocator.instance()
            .provide(UnifiedSdkConfigSource::class.java)
        // The write happens on the IO scope, so this method returns before the setting changes and
        // an immediate read may still see the old value.
        scope.launch {
            configSource.setUseFallbackUrls(use)
        }
    }

    fun clearUrlRotatorStats() {
        DepsLocator.instance().provide(ReportUrlPrefs::class.java).clear()
    }

    fun updateAccessToken(carrier: String, token: String) {
        // The token is replaced by a fixed mask so it never reaches the log.
        LOGGER.debug("#DEBUG updateAccessToken: %s -> %s", carrier, "***")
        val prefs = DepsLocator.instance().provide(KeyValueStorage::class.java)
        AccessTokenRepository(prefs, carrier).store(token)
    }

    fun expireCredentials(carrier: String) {
        LOGGER.debug("#DEBUG expireCredentials: %s", carrier)
        val prefs = DepsLocator.instance().provide(KeyValueStorage::class.java)
        // The key is the carrier name prefixed to a fixed suffix; with now at 1,000,000,000 ms the
        // stored expiry is 998,200,000, already in the past, and apply() persists it
        // asynchronously.
        prefs.edit()
            .putLong(
                "${carrier}_com.anchorfree.hydrasdk.credentials.EXP_DATE",
                System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(30)
            )
            .apply()
    }

    fun notExpireCredentials(carrier: String) {
        LOGGER.debug("#DEBUG notExpireCredentials: %s", carrier)
        val prefs = DepsLocator.instance().provide(KeyValueStorage::class.java)
        // Same key as expireCredentials, but now 1,000,000,000 ms stores 1,001,800,000, so the
        // credentials read as valid for another 30 minutes.
        prefs.edit()
            .putLong(
                "${carrier}_com.anchorfree.hydrasdk.credentials.EXP_DATE",
                System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(30)
            )
            .apply()
    }

    fun expireCredentialsUserNamePassword(carrier: String, userName: String, password: String) {
        LOGGER.debug(
            "#DEBUG expireCredentialsUserNamePassword: %s username: %s password: %s",
            carrier,
            userName,
            "***"
        )
        val prefs = DepsLocator.instance().provide(KeyValueStorage::class.java)
        val credentialsStorage = CredentialsStorage(prefs, carrier)

        // Every field is copied from the stored credentials except userName and password; if
        // nothing is stored, nothing is written and only a log line is emitted.
        credentialsStorage.credentials()?.let {
            credentialsStorage.store(
                PartnerApiCredentials(
                    it.protocol,
                    userName,
                    password,
                    it.cert,
                    it.ipaddr,
                    it.openVpnCert,
                    it.clientIp,
                    it.createTime,
                    it.expireTime,
                    it.hydraCert,
                    it.userCountry,
                    it.userCountryRegion,
                    it.servers,
                    it.proxy,
                    it.config,
                    it.hydraRoutes,
                    it.fireshieldConfig
                )
            )
        } ?: run {
            LOGGER.debug("#DEBUG expireCredentialsUserNamePassword stored creds are empty. Connect first time")
        }
    }

    companion object {
        private val LOGGER: Logger = Logger.create("UnifiedSdkDebug")
    }
}
