/*
 * Builds the ordered list of backend URLs a client should try, and records how each URL fared so a
 * round-robin rotator can reorder them. At construction it parses a bundled JSON resource of
 * default URLs into per-environment lists. domains() merges, normalizes and deduplicates URLs from
 * remote config, SDK config, the client info and those defaults, then passes them to the rotator.
 * failure() and success() feed results back: not-authorized and suspended-user errors count as
 * success, and HTTP responses with code 400 or above count as failure.
 */
package unified.vpn.sdk.api

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.runBlocking
import unified.vpn.sdk.ClientInfo
import unified.vpn.sdk.DomainList
import unified.vpn.sdk.Env
import unified.vpn.sdk.GenericHttpResponse
import unified.vpn.sdk.Logger
import unified.vpn.sdk.NotAuthorizedException
import unified.vpn.sdk.PartnerApiException
import unified.vpn.sdk.RemoteSdkConfigSource
import unified.vpn.sdk.ReportUrlPrefs
import unified.vpn.sdk.ResourceReader
import unified.vpn.sdk.RoundRobinUrlRotator
import unified.vpn.sdk.UnifiedSdkConfigSource
import unified.vpn.sdk.UrlRotator
import unified.vpn.sdk.VpnException
import unified.vpn.sdk.client.core.R

class BackendUrlRotatorImpl(
    private val clientInfo: ClientInfo,
    private val gson: Gson,
    reportUrlPrefs: ReportUrlPrefs,
    private val resourceReader: ResourceReader,
    private val configSource: UnifiedSdkConfigSource,
    private val remoteSdkConfigSource: RemoteSdkConfigSource,
) : UrlRotator {

    /**
     * Filled once in init, and stays empty if the bundled resource can't be read or parsed.
     */
    private val envUrls = LinkedHashMap<Env, List<String>>()

    private val urlRotator: RoundRobinUrlRotator by lazy {
        RoundRobinUrlRotator(reportUrlPrefs)
    }

    /**
     * env_urls entries whose key is not an Env name, or whose list is empty, are dropped. Without
     * env_urls, every Env gets backend_urls, else primary, else an empty list. Any exception
     * leaves envUrls empty.
     */
    init {
        runCatching {
            gson.fromJson(resourceReader.readRaw(R.raw.pango_default_urls), RemoteUrls::class.java)
        }.mapCatching { config ->
            config.envUrls?.mapNotNull { (env, urls) ->
                runCatching { (Env.valueOf(env) to urls).takeIf { urls.isNotEmpty() } }
                    .getOrNull()
            }
                ?: Env.entries.map { env ->
                    env to (config.urls ?: config.compatUrls ?: emptyList())
                }
        }.getOrNull()?.let(envUrls::putAll)
    }

    @Synchronized
    override fun failure(httpUrl: String, error: VpnException) {
        // These errors say nothing about whether the URL is reachable, so they are recorded as a
        // success rather than counting against the URL.
        if (!shouldFilterError(error)) {
            urlRotator.failure(httpUrl, error)
        } else {
            success(httpUrl, null)
        }
    }

    @Synchronized
    override fun success(httpUrl: String, result: Any?) {
        // For example, a 404 response becomes a failure, which then reaches the rotator because
        // its wrapped exception is not filtered. The nested call works because JVM monitors are
        // reentrant.
        if (result is GenericHttpResponse && result.httpCode >= MIN_ERROR_CODE) {
            failure(
                httpUrl,
                VpnException.unexpected(IllegalArgumentException())
            )
            return
        }
        urlRotator.success(httpUrl)
        LOGGER.verbose("Mark url %s success", httpUrl)
    }

    /**
     * Returns backend_urls, else primary, from the carrier's remote SDK config section. A missing
     * or blank section, bad JSON or any thrown error gives an empty list.
     */
    private suspend fun loadRemoteUrls(): List<String> {
        return runCatching {
            val section = remoteSdkConfigSource.read(
                clientInfo.carrierId,
                RemoteSdkConfigSource.sdkConfigSection,
            )
            if (section == null || section.content.isBlank()) {
                return@runCatching emptyList()
            }
            val remoteUrls = gson.fromJson(section.content, RemoteUrls::class.java)
            remoteUrls.urls ?: remoteUrls.compatUrls
        }.getOrNull() ?: emptyList()
    }

    private data class RemoteUrls(
        @SerializedName("backend_urls")
        val urls: List<String>?,
        @SerializedName("env_urls")
        val envUrls: Map<String, List<String>>?,
        @SerializedName("primary")
        val compatUrls: List<String>?,
    )

    override fun domains(): DomainList {
        /**
         * Insertion order sets priority before rotation: remote URLs, then SDK-config backend
         * URLs, then client URLs, then defaults for the client's env. runBlocking blocks the
         * calling thread while the suspend reads run.
         */
        val allDomains = runBlocking {
            val all = ArrayList<String>()
            val useFallbackUrls = configSource.isUseFallbackUrls()
            // add remote urls
            if (useFallbackUrls) {
                addUrls(loadRemoteUrls(), all)
            }
            val domains = configSource.loadBackendUrls()
            // add backend urls from sdk config
            if (useFallbackUrls) {
                addUrls(domains, all)
            }
            // add urls from client info
            addUrls(clientInfo.urls, all)
            // add default pango urls
            if (useFallbackUrls || all.isEmpty()) {
                addUrls(envUrls[clientInfo.env] ?: emptyList(), all)
            }
            all
        }

        /**
         * usage is passed as a function reference, so the DomainList can query the rotator later.
         */
        return DomainList(urlRotator.rotate(allDomains), urlRotator::usage)
    }

    private fun shouldFilterError(e: VpnException): Boolean {
        return e is NotAuthorizedException ||
            e is PartnerApiException && e.content == "USER_SUSPENDED"
    }

    private fun addUrls(
        urls: List<String>,
        all: MutableList<String>,
    ) {
        for (url in urls) {
            addUrl(url, all)
        }
    }

    private fun addUrl(url: String, all: MutableList<String>) {
        if (url.isNotEmpty()) {
            var normalizedUrl = TRAILING_SLASHES.replace(url, "")
            if (!normalizedUrl.startsWith("http://") && !normalizedUrl.startsWith("https://")) {
                normalizedUrl = "https://$normalizedUrl"
            }
            if (!all.contains(normalizedUrl)) {
                all.add(normalizedUrl)
            }
        }
    }

    companion object {

        private val LOGGER = Logger.create("UrlRotatorImpl")
        /**
         * Matches any run of slashes at the end of the string, including a run of none.
         */
        val TRAILING_SLASHES = "/*$".toRegex()

        const val MIN_ERROR_CODE = 400
    }
}
