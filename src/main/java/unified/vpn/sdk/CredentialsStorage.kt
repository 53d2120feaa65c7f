/*
 * Stores one carrier's credentials as JSON, with their expiry, under carrier-prefixed keys.
 */
package unified.vpn.sdk

/**
 * Keeps a carrier's credentials and their expiry in KeyValueStorage; expired ones read as none.
 */
class CredentialsStorage(
    private val storage: KeyValueStorage,
    carrier: String
) : CredentialsRepository {
    private val gson = GsonFactory.getGson()
    private val credentialsKey = "${carrier}_$KEY_CREDENTIALS"
    private val expiryKey = "${carrier}_$KEY_EXP_DATE"

    override fun credentials(): PartnerApiCredentials? {
        val json = storage.getString(credentialsKey, "")
        // The expiry is compared with currentTimeMillis, so it is epoch milliseconds. A missing
        // expiry reads as 0 and counts as expired. With an expiry of 1000 and a clock at 1000, the
        // <= comparison gives null.
        if (json.isBlank() || storage.getLong(expiryKey, 0) <= System.currentTimeMillis()) {
            return null
        }
        // Only parsed while the credentials are present and unexpired.
        return gson.fromJson(json, PartnerApiCredentials::class.java)
    }

    /**
     * Both keys are written in one editor, so one apply saves them together.
     */
    override fun store(credentials: PartnerApiCredentials) {
        storage.edit()
            .putString(credentialsKey, gson.toJson(credentials))
            .putLong(expiryKey, credentials.expireTime)
            .apply()
    }

    /**
     * Removes both keys, so later reads give null.
     */
    override fun clear() {
        storage.edit().remove(credentialsKey).remove(expiryKey).apply()
    }

    companion object {
        private const val KEY_CREDENTIALS = "com.anchorfree.hydrasdk.credentials.CREDENTIALS"
        private const val KEY_EXP_DATE = "com.anchorfree.hydrasdk.credentials.EXP_DATE"
    }
}
