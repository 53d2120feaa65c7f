/*
 * Assembles one carrier's SDK facade from the shared DepsLocator at construction. It fetches the
 * carrier's token repository, backend and PartnerApi with the client info as options and wraps
 * them. The config and backend are registered under the carrier id in the shared CarrierDepsHolder
 * until clear removes them. Asynchronous work runs on this instance's own IO scope, and results
 * reach callers through the global callback executor.
 */
package unified.vpn.sdk

import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unified.vpn.sdk.client.core.BuildConfig

/**
 * The UnifiedSdk of one carrier, built by UnifiedSdk.getInstance.
 */
internal class UnifiedSdkConcrete(
    private val info: ClientInfo,
    private val settings: UnifiedSdkConfig,
    private val localConfigSource: UnifiedSdkConfigSource
) : UnifiedSdk {

    private val locator = DepsLocator.instance()
    /**
     * These options are handed to each carrier-scoped provide call.
     */
    private val opts: Map<String, Any> = mapOf("client" to info)
    /**
     * Nothing here cancels this scope, clear included, so launched work can still finish after
     * clear.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private val callbackExecutor = UnifiedSdkGlobal.CALLBACK_EXECUTOR
    private val depsHolder = locator.provide(CarrierDepsHolder::class.java)
    /**
     * The !! makes construction throw NullPointerException if the locator returns null.
     */
    private val tokens = locator.provide(AccessTokenRepository::class.java, opts)!!
    private val carrierBackend = locator.provide(CarrierBackend::class.java, opts)!!
    private val backend = BackendImpl(carrierBackend, tokens, callbackExecutor, scope)
    private val config = Config(locator.provide(PartnerApi::class.java, opts)!!, tokens)
    private val cnl = CarrierCnl(
        locator.provide(Gson::class.java),
        locator.provide(KeyValueStorage::class.java),
        info.carrierId,
        locator.provide(EventBus::class.java),
        callbackExecutor,
        scope
    )
    private val remoteConfig = RemoteConfig()
    private val vpn = Vpn()

    /**
     * A second instance with the same carrier id replaces these entries, and clear on either
     * instance removes them.
     */
    init {
        depsHolder.configs[info.carrierId] = config
        depsHolder.backends[info.carrierId] = carrierBackend
    }

    override fun getBackend(): Backend = backend

    override fun getCnl(): Cnl = cnl

    @Deprecated(message = "Will be removed", level = DeprecationLevel.WARNING)
    override fun getConfig(): Config = config

    @Deprecated(message = "Will be removed", level = DeprecationLevel.WARNING)
    override fun getRemoteConfig(): RemoteConfig = remoteConfig

    override fun getVpn(): Vpn = vpn

    /**
     * Only unregisters from the holder; the fields, the scope and any pending callbacks stay as
     * they are.
     */
    override fun clear() {
        depsHolder.configs.remove(info.carrierId)
        depsHolder.backends.remove(info.carrierId)
    }

    override fun getInfo(callback: Callback<SdkInfo>) {
        withCallback(scope, callbackExecutor, callback) {
            SdkInfo(locator.provide(DeviceIDProvider::class.java).provide(), BuildConfig.VERSION_NAME)
        }
    }

    /**
     * The sdk section that the backend gave this carrier, "" when there is none.
     */
    override fun getApplicationConfig(callback: SingleCallback<String>) {
        // A failure to get the source, a failed read and a missing section all give "" to the
        // callback. The callback runs on callbackExecutor, not on the IO thread.
        scope.launch {
            val content = runCatching {
                locator.provide(RemoteSdkConfigSource::class.java)
                    .read(info.carrierId, RemoteSdkConfigSource.sdkConfigSection)?.content
            }.getOrNull().orEmpty()
            callbackExecutor.execute { callback.accept(content) }
        }
    }
}
