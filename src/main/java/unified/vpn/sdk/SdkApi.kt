/*
 * Turns a method, a path and params into the body text of the first backend that gives a usable
 * answer. SdkNetworkLayer does the transport; this class only walks the URLs, maps status codes
 * and reports each URL's outcome to the rotator.
 */
package unified.vpn.sdk

import com.google.gson.JsonParser
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls the backend at each URL of the rotator in turn, until one answers.
 * 401 fails as NotAuthorizedException, another 4xx as PartnerApiException with the answer's
 * result; neither is tried again elsewhere.
 */
class SdkApi(
    private val networkLayer: SdkNetworkLayer,
    private val urlRotator: UrlRotator,
    private val retryService: RetryService,
    private val tracker: Tracker
) {
    suspend fun call(method: String, path: String, params: Map<String, String>): String = withContext(Dispatchers.IO) {
        // This is thrown as is when the rotator gives no URLs. Otherwise each later failure
        // replaces it, so the last URL's error is the one raised.
        var lastError = VpnException("No backend URL")
        for (url in urlRotator.domains().urls) {
            val response = try {
                networkLayer.call(method, url + path, params)
            } catch (e: IOException) {
                // An unreachable URL is recorded as a failure and the loop moves on to the next
                // one.
                lastError = VpnException(e)
                urlRotator.failure(url, lastError)
                continue
            }
            val refused = when (response.httpCode) {
                HTTP_UNAUTHORIZED -> NotAuthorizedException(resultOf(response))
                in HTTP_BAD_REQUEST until HTTP_SERVER_ERROR -> PartnerApiException(resultOf(response))
                else -> null
            }
            if (refused != null) {
                urlRotator.failure(url, refused)
                throw refused
            }
            // Codes below 400 or from 500 up reach this line, so a 503 is still reported to the
            // rotator as a success, because the URL answered.
            urlRotator.success(url, response)
            if (response.httpCode < HTTP_SERVER_ERROR) {
                return@withContext response.body
            }
            // A 5xx moves on to the next URL; if every URL gives a 5xx, the last one's message is
            // thrown.
            lastError = VpnException("HTTP ${response.httpCode} from $url")
        }
        throw lastError
    }

    /**
     * Takes the string result field of a JSON object body. If the body is not such an object, or
     * has no string result, the whole body is used instead.
     */
    private fun resultOf(response: GenericHttpResponse): String {
        return runCatching { JsonParser.parseString(response.body).asJsonObject["result"].asString }
            .getOrDefault(response.body)
    }

    companion object {
        private const val HTTP_BAD_REQUEST = 400
        private const val HTTP_UNAUTHORIZED = 401
        private const val HTTP_SERVER_ERROR = 500
    }
}
