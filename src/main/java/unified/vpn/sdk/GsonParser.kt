package unified.vpn.sdk

/**
 * Reads backend answers; one that can't be read fails as a VpnException.
 */
class GsonParser {
    private val gson = GsonFactory.getGson()

    fun <T> parse(json: String, type: Class<T>): T {
        // Gson gives null for empty input, so that fails as well. Every error comes out as
        // VpnException.unexpected.
        return runCatching { gson.fromJson(json, type) ?: throw IllegalArgumentException("Empty answer") }
            .getOrElse { throw VpnException.unexpected(it) }
    }
}
