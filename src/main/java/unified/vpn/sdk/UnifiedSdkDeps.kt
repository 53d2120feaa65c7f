/*
 * Builds the SDK object graph from a Context and registers each piece in DepsLocator, as a
 * singleton or as a factory. External settings are read once from resources into DepsData. Where
 * DepsData holds a class spec (key-value storage, HTTP configurer, URL rotator factory,
 * notification delegate), safeInflate turns it into an instance or null, and that result goes to
 * registerSingletonOr together with a built-in default. The order of the steps matters because
 * later objects take earlier ones as constructor arguments: gson, keyValueStorage, eventBus,
 * connectionObserver and remoteSdkConfigSource are shared by many of them.
 */
package unified.vpn.sdk

import android.content.Context
import com.anchorfree.bolts.Task
import com.google.gson.Gson
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import unified.vpn.sdk.analytics.ConfigApiUrlProvider
import unified.vpn.sdk.analytics.PrefsConfigUrlProvider
import unified.vpn.sdk.analytics.ResourceUrlProvider
import unified.vpn.sdk.analytics.TelemetryUrlProvider
import unified.vpn.sdk.api.DefaultUrlRotatorFactory
import unified.vpn.sdk.client.core.BuildConfig
import unified.vpn.sdk.config.RemoteSdkConfigSourceImpl

object UnifiedSdkDeps {

    /**
     * The when has no else branch, so adding a CallbackMode constant fails compilation here.
     * BACKGROUND and UI reuse the shared Task executors, while BINDER gets a new DirectExecutor on
     * every call.
     */
    @JvmStatic
    fun executor(callbackMode: UnifiedSdkConfig.CallbackMode): Executor {
        return when (callbackMode) {
            UnifiedSdkConfig.CallbackMode.BACKGROUND -> Task.BACKGROUND_EXECUTOR
            UnifiedSdkConfig.CallbackMode.BINDER -> DirectExecutor()
            UnifiedSdkConfig.CallbackMode.UI -> Task.UI_THREAD_EXECUTOR
        }
    }

    fun configure(context: Context) {
        // Context is registered first, ahead of every component built below.
        DepsLocator.instance().registerSingleton(Context::class.java, context)

        val resourceReader = ResourceReader(context)
        val gson = GsonFactory.getGson()

        val externalDepsProvider = ExternalDepsProvider(resourceReader, gson)
        // This one DepsData instance supplies every class spec used below and is also registered
        // as a singleton further down.
        val externalDeps = externalDepsProvider.read()

        // The storage chosen here is shared by ReportUrlPrefs, the remote config source, the local
        // CNL repository, device ID storage and the token and credential factories.
        val keyValueStorage = getKeyValueStorage(context, externalDeps)


        val sdkNetworkSource = NetworkSourceFactory.create(context)
        DepsLocator.instance().registerSingleton(NetworkSource::class.java, sdkNetworkSource)

        val carrierDeps = CarrierDepsHolder()
        DepsLocator.instance().registerSingleton(CarrierDepsHolder::class.java, carrierDeps)

        DepsLocator.instance().registerSingleton(DepsData::class.java, externalDeps)
        DepsLocator.instance().registerSingleton(ServerIpsRotator::class.java, RoundRobinIpsRotator())

        // Null when no HTTP configurer spec is set or its inflation throws, in which case only
        // HttpClientConfigurer.EMPTY is offered as the alternative.
        val okHttpConfigurer = safeInflate(externalDeps.okHttpConfigurer)

        DepsLocator.instance().registerSingletonOr(
            HttpClientConfigurer::class.java,
            okHttpConfigurer,
            HttpClientConfigurer.EMPTY
        )


        DepsLocator.instance().registerSingleton(Gson::class.java, gson)

        val eventBus = EventBus(context)
        DepsLocator.instance().registerSingleton(EventBus::class.java, eventBus)

        // Built here so the rotator factory can use it, but registered in DepsLocator only after
        // the remote VPN.
        val sdkConfigSource = UnifiedSdkConfigSource()
        val reportUrlPrefs = ReportUrlPrefs(keyValueStorage)
        DepsLocator.instance().registerSingleton(ReportUrlPrefs::class.java, reportUrlPrefs)

        // This single instance feeds the rotator factory, the telemetry ConfigApiUrlProvider and
        // CnlRemoteRepository.
        val remoteSdkConfigSource = RemoteSdkConfigSourceImpl(
            gson = gson,
            carrierDepsHolder = carrierDeps,
            eventBus = eventBus,
            keyValueStorage = keyValueStorage,
        )
        DepsLocator.instance().registerSingleton(RemoteSdkConfigSource::class.java, remoteSdkConfigSource)

        val rotatorFactory = DefaultUrlRotatorFactory(
            reportUrlPrefs = reportUrlPrefs,
            gson = gson,
            resourceReader = resourceReader,
            configSource = sdkConfigSource,
            remoteSdkConfigSource = remoteSdkConfigSource
        )


        // The inflated external rotator factory, which may be null, is passed alongside the
        // default DefaultUrlRotatorFactory.
        DepsLocator.instance()
            .registerSingletonOr(
                UrlRotatorFactory::class.java,
                safeInflate(externalDeps.rotatorFactoryClassSpec),
                rotatorFactory
            )

        val retryService = RetryService()
        DepsLocator.instance().registerSingleton(RetryService::class.java, retryService)

        val largeBundleHandler = LargeBundleHandler()
        DepsLocator.instance().registerSingleton(LargeBundleHandler::class.java, largeBundleHandler)

        // The wrapper adds the shared LargeBundleHandler, which is also registered under its own
        // type above.
        val remoteVpn = RemoteVpnSuspend(
            buildRemoteVpn(
                context,
                gson,
                largeBundleHandler
            )
        )
        DepsLocator.instance().registerSingleton(RemoteVpnSuspend::class.java, remoteVpn)

        DepsLocator.instance().registerSingleton(UnifiedSdkConfigSource::class.java, sdkConfigSource)
        DepsLocator.instance().registerSingleton(ResourceReader::class.java, resourceReader)

        // The observer gets its own single-thread scheduled executor and is then passed to
        // telemetry, the network status provider, the network type source and the CNL switch
        // handler.
        val connectionObserver = ConnectionObserverFactory.DEFAULT.create(
            context, Executors.newSingleThreadScheduledExecutor()
        )

        DepsLocator.instance()
            .registerSingleton(ConnectionObserver::class.java, connectionObserver)

        // The three URL providers are passed in this order: preferences, remote config API,
        // bundled resources.
        val telemetryUrlProvider = TelemetryUrlProvider(
            reportUrlPrefs, connectionObserver,
            listOf(
                PrefsConfigUrlProvider(sdkConfigSource),
                ConfigApiUrlProvider(gson, remoteSdkConfigSource),
                ResourceUrlProvider(gson, resourceReader)
            ),
            eventBus = eventBus
        )


        DepsLocator.instance().registerSingleton(ReportUrlProvider::class.java, telemetryUrlProvider)

        // The local repository is listed before the remote one, and both read from the same gson
        // instance.
        val combinedCnlRepository: CnlRepository = CombinedCnlRepository(
            listOf(
                CnlLocalRepository(gson, keyValueStorage),
                CnlRemoteRepository(gson, resourceReader, remoteSdkConfigSource)
            )
        )

        val baseNetworkStatusProvider = BaseNetworkStatusProvider.create(context, eventBus, connectionObserver)

        val cnlConfigService = CnlConfigService(
            baseNetworkStatusProvider,
            combinedCnlRepository,
        )

        DepsLocator.instance().registerSingleton(CnlConfigService::class.java, cnlConfigService)
        DepsLocator.instance().registerSingleton(BaseNetworkStatusProvider::class.java, baseNetworkStatusProvider)

        val switcherParametersReader = SwitcherParametersReader(gson)
        DepsLocator.instance()
            .registerSingleton(SwitcherParametersReader::class.java, switcherParametersReader)

        DepsLocator.instance()
            .registerSingleton(
                TransportFallbackHandler::class.java,
                TransportFallbackHandler(switcherParametersReader)
            )

        DepsLocator.instance()
            .registerSingleton(
                CaptivePortalReconnectionHandler::class.java,
                CaptivePortalReconnectionHandler(3)
            )

        DepsLocator.instance()
            .registerSingleton(
                SdkConfigRotatorExceptionHandler::class.java,
                SdkConfigRotatorExceptionHandler(3)
            )

        // Another dedicated single-thread scheduled executor, separate from the connection
        // observer's.
        val networkTypeSource = NetworkTypeSourceFactory(
            context,
            ManagerProvider(context),
            connectionObserver
        ).create(
            Executors.newSingleThreadScheduledExecutor()
        )
        DepsLocator.instance().registerSingleton(NetworkTypeSource::class.java, networkTypeSource)


        val deviceIDStorage = DeviceIdStorage(keyValueStorage)
        val deviceIDProvider = DeviceIDProvider(context, deviceIDStorage)

        val switchableSourceFactory = SwitchableSourceFactory(context, networkTypeSource)
        DepsLocator.instance().registerSingleton(SwitchableSourceFactory::class.java, switchableSourceFactory)

        DepsLocator.instance().registerSingleton(DeviceIDProvider::class.java, deviceIDProvider)

        DepsLocator.instance().registerSingleton(
            CredsSourcePicker::class.java,
            CredsSourcePicker(
                gson,
                resourceReader
            )
        )


        // The daemon service gets its own IO scope, and the UCR tracker factory wraps this same
        // instance.
        val remoteDaemonService = RemoteDaemonService(context, CoroutineScope(Dispatchers.IO))
        val ucrTrackerFactory = UcrTrackerFactory(remoteDaemonService)

        DepsLocator.instance().registerSingleton(RemoteDaemonService::class.java, remoteDaemonService)
        DepsLocator.instance().registerSingleton(UcrTrackerFactory::class.java, ucrTrackerFactory)


        // register network layer
        DepsLocator.instance().registerFactory(
            SdkNetworkLayer::class.java,
            SdkNetworkLayerFactory(context)
        )

        // Built only after cnlConfigService, connectionObserver, eventBus and sdkConfigSource
        // exist, since it takes all four.
        val cnlSwitchHandler = CnlSwitchHandler(cnlConfigService, connectionObserver, eventBus, sdkConfigSource, CoroutineScope(Dispatchers.IO))
        DepsLocator.instance().registerSingleton(CnlSwitchHandler::class.java, cnlSwitchHandler)
        val providedNotificationDelegate = safeInflate(externalDeps.notificationDelegate)
        val defaultNotificationDelegate = DefaultNotificationDelegate(cnlSwitchHandler)
        // The default delegate is always registered under its own type, so it stays reachable even
        // when an inflated delegate is passed for NotificationDelegate.
        DepsLocator.instance().registerSingleton(
            DefaultNotificationDelegate::class.java,
            defaultNotificationDelegate
        )
        DepsLocator.instance()
            .registerSingletonOr(
                NotificationDelegate::class.java,
                providedNotificationDelegate,
                defaultNotificationDelegate
            )


        DepsLocator.instance().registerSingleton(
            Tracker::class.java,
            Tracker.INSTANCE
        )


        DepsLocator.instance().registerSingleton(
            PartnerCelpher::class.java,
            PartnerCelpher(context)
        )

        // Factory registrations here and below receive the shared keyValueStorage or context, not
        // a prebuilt instance.
        DepsLocator.instance().registerFactory(
            AccessTokenRepository::class.java,
            AccessTokenRepositoryFactory(keyValueStorage)
        )

        DepsLocator.instance().registerFactory(
            CredentialsRepository::class.java,
            CredentialsRepositoryFactory(keyValueStorage)
        )

        DepsLocator.instance().registerFactory(
            SdkApi::class.java,
            SdkApiFactory(context)
        )

        DepsLocator.instance().registerFactory(
            CarrierBackend::class.java,
            CarrierBackendFactory()
        )

        // Only the first element of the app version pair is passed on; the SDK version is the
        // library's own.
        val appVersion = AndroidExtensions.getAppVersion(context)
        // The PartnerApi factory receives the context together with both version strings.
        DepsLocator.instance().registerFactory(
            PartnerApi::class.java,
            PartnerApiFactory(
                context = context,
                appVersion = appVersion.first,
                sdkVersion = BuildConfig.VERSION_NAME,
            )
        )
    }

    private fun buildRemoteVpn(
        context: Context,
        gson: Gson,
        largeBundleHandler: LargeBundleHandler,
    ): RemoteVpn {
        // The two arguments each get their own single-thread executor wrapped as a coroutine
        // dispatcher, so work in each role is serialized on its own thread. Each call to this
        // method starts two new threads.
        return RemoteVpn(
            largeBundleHandler,
            RemoteServiceImpl(context),
            VpnCredentialsSerializer(gson),
            Executors.newSingleThreadExecutor().asCoroutineDispatcher(),
            Executors.newSingleThreadExecutor().asCoroutineDispatcher(),
        )
    }

    /**
     * The default KeyValueStorageImpl is created eagerly even when an external spec exists.
     * Callers receive whatever registerSingletonOr returns.
     */
    private fun getKeyValueStorage(context: Context, externalDeps: DepsData): KeyValueStorage {
        val keyValueStorage = KeyValueStorageImpl(context)
        return DepsLocator.instance().registerSingletonOr(
            KeyValueStorage::class.java,
            safeInflate(externalDeps.keyValueStorageClassSpec),
            keyValueStorage
        )
    }

    /**
     * A null spec returns null without touching ClassInflator. Any Throwable from inflation,
     * errors included, is swallowed and also yields null, so a broken spec ends up with the same
     * candidate as a missing one.
     */
    fun <T> safeInflate(classSpec: ClassSpec<T>?): T? {
        return try {
            classSpec?.let {
                ClassInflator.getInstance().inflateClass(it)
            }
        } catch (th: Throwable) {
            null
        }
    }
}
