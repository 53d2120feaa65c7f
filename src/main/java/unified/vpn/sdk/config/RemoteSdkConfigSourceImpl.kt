/*
 * Caches each carrier's remote configuration sections as JSON in key-value storage and returns
 * single sections from that cache. Bus events drive the writes: a transition into idle or a login
 * starts a fetch coroutine on the scope. That coroutine stores each carrier's result under the key
 * prefix plus the carrier id. Logout cancels that coroutine and clears the same keys. Reads parse
 * the stored JSON on the IO dispatcher and yield null when nothing usable is cached.
 */
package unified.vpn.sdk.config

import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unified.vpn.sdk.BusListener
import unified.vpn.sdk.CarrierDepsHolder
import unified.vpn.sdk.CarrierLoginEvent
import unified.vpn.sdk.CarrierLogoutEvent
import unified.vpn.sdk.Config
import unified.vpn.sdk.EventBus
import unified.vpn.sdk.KeyValueStorage
import unified.vpn.sdk.RemoteSdkConfigSource
import unified.vpn.sdk.SectionData
import unified.vpn.sdk.SectionDescriptor
import unified.vpn.sdk.SectionList
import unified.vpn.sdk.VpnState
import unified.vpn.sdk.VpnStateEvent

/**
 * Данная имплементация получает секции конфигурации и хранит их в кэше до выхода из учётной записи.
 * Загрузка запускается при входе и при переходе в [VpnState.IDLE]. Неудачи глушатся.
 */
internal class RemoteSdkConfigSourceImpl(
    private val gson: Gson,
    private val carrierDepsHolder: CarrierDepsHolder,
    eventBus: EventBus,
    private val keyValueStorage: KeyValueStorage,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) : BusListener, RemoteSdkConfigSource {

    /**
     * Starts as UNKNOWN, so the first IDLE event counts as a change and triggers a fetch.
     */
    private var lastState: VpnState = VpnState.UNKNOWN

    /**
     * Holds the latest fetch coroutine, so a new fetch or a logout can cancel it.
     */
    private var configJob: Job? = null

    init {
        // Registration runs during construction, so events can arrive as soon as the object
        // exists.
        eventBus.register(this)
    }

    override fun onReceiveEvent(event: Any) {
        when (event) {
            is VpnStateEvent -> {
                // Fetches only on a change into IDLE; for example, IDLE followed by IDLE fetches
                // once.
                if (lastState != event.vpnState && event.vpnState == VpnState.IDLE) {
                    fetch()
                }
                lastState = event.vpnState
            }
            is CarrierLoginEvent -> fetch()
            is CarrierLogoutEvent -> {
                // Cancels an in-flight fetch and waits for it before clearing, so a load that
                // finishes after logout cannot write its result back into the cleared cache.
                val fetchJob = configJob
                fetchJob?.cancel()
                scope.launch {
                    fetchJob?.join()
                    val editor = keyValueStorage.edit()
                    // Each known config is reset in memory and its cache key is queued for
                    // removal; the single apply below commits all removals together.
                    carrierDepsHolder.configs.forEach { (carrierId, config) ->
                        config.reset()
                        editor.remove(SDK_CONFIG_CACHE_KEY + carrierId)
                    }
                    editor.apply()
                }
            }
        }
    }

    private fun fetch() {
        // Cancelling the previous run leaves the newest fetch as the one whose results are
        // expected to be written.
        configJob?.cancel()
        configJob = scope.launch {
            carrierDepsHolder.backends.forEach { (carrierId, carrierBackend) ->
                val accessToken = carrierBackend.accessToken()
                // Carriers without an access token are skipped and keep whatever is cached for
                // them.
                if (accessToken.isBlank()) {
                    return@forEach
                }
                // A backend with no matching config entry is skipped as well.
                val config = carrierDepsHolder.configs[carrierId] ?: return@forEach
                loadConfigData(carrierId, config)
            }
        }
    }

    /**
     * Загружаем секции конфигурации для оператора и сохраняем их в кэш.
     * Ошибки загрузки игнорируются.
     */
    private suspend fun loadConfigData(carrierId: String, config: Config) {
        runCatching {
            val data = config.fetch(
                listOf(
                    RemoteSdkConfigSource.sdkConfigSection,
                    RemoteSdkConfigSource.fireshieldConfigSection,
                    RemoteSdkConfigSource.cnlConfigSection,
                    RemoteSdkConfigSource.bplConfigSection
                ),
                emptyMap()
            )
            // For carrier "abc", the JSON is stored under "sdk:config:key:abc".
            keyValueStorage.edit().putString(SDK_CONFIG_CACHE_KEY + carrierId, gson.toJson(data)).apply()
        }
    }

    override suspend fun read(carrier: String, section: SectionDescriptor): SectionData? {
        return withContext(Dispatchers.IO) {
            // A missing entry comes back as the empty default, which safeReadContent turns into
            // null.
            val string = keyValueStorage.getString(SDK_CONFIG_CACHE_KEY + carrier, "")
            safeReadContent(string, section)
        }
    }

    override suspend fun readAll(section: SectionDescriptor): List<SectionData> {
        return withContext(Dispatchers.IO) {
            // Every key with the prefix belongs to one carrier, so this reads the section from
            // each cached carrier.
            keyValueStorage.keysForPrefix(SDK_CONFIG_CACHE_KEY)
                .mapNotNull { key ->
                    val string = keyValueStorage.getString(key, "")
                    // Entries that are blank or fail to parse give null and are dropped by
                    // mapNotNull.
                    safeReadContent(string, section)
                }
        }
    }

    private fun safeReadContent(content: String, section: SectionDescriptor): SectionData? {
        if (content.isBlank()) {
            return null
        }
        // A parse error or an exception from getSection becomes null instead of propagating to the
        // caller.
        return runCatching {
            gson.fromJson(content, SectionList::class.java).getSection(section)
        }.getOrNull()
    }

    companion object {
        /**
         * The carrier id is appended to this prefix to form each cache key.
         */
        const val SDK_CONFIG_CACHE_KEY = "sdk:config:key:"
    }
}
