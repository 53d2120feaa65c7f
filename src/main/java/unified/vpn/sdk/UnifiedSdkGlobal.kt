/*
 * Holds the process-wide VPN SDK state: a map of named `UnifiedSdkConcrete` instances, four
 * listener lists, and shared dependencies taken from `DepsLocator`. The `init` block wires it up
 * in order. It builds and registers the switchable credentials source, hooks composite listeners
 * onto `remoteVpn.delegate`, and sets up telemetry and session status. It then starts per-process
 * services (notification and internal reporting in the VPN process, connection probes in the main
 * process) and finally installs the log delegate. Companion functions find the single instance
 * through `SdkInitProvider.global` and mostly launch top-level task functions on `backgroundScope`
 * without waiting. All edits to the listener lists go through the companion `mutex`, which is also
 * handed to the composites.
 */
package unified.vpn.sdk

import android.content.Context
import android.os.Parcelable
import com.anchorfree.bolts.Task
import com.facebook.soloader.SoLoader
import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unified.vpn.sdk.clearInstance as clearInstanceTask
import unified.vpn.sdk.getInstance as getInstanceTask
import unified.vpn.sdk.registered as registeredTask
import unified.vpn.sdk.reset as resetTask
import unified.vpn.sdk.setAnalyticsEnabled as setAnalyticsEnabledTask
import unified.vpn.sdk.setReconnectionEnabled as setReconnectionEnabledTask
import unified.vpn.sdk.setUseFallbackUrls as setUseFallbackUrlsTask
import unified.vpn.sdk.unregister as unregisterTask
import unified.vpn.sdk.update as updateNotificationTask
import unified.vpn.sdk.update as updateUrlsTask

/**
 * Global instance of **Unified Vpn Client**.
 */
class UnifiedSdkGlobal(
    private val context: Context
) {

    /**
     * Keyed by namespace name; `getInstance(name)` reads it with `!!`, so looking up a name that
     * is absent throws.
     */
    internal var sdkMap: MutableMap<String, UnifiedSdkConcrete> = ConcurrentHashMap()

    /**
     * Assigned only at the end of `init`; `setLoggingLevel` forwards to it.
     */
    private val logDelegate: UnifiedLogDelegate
    /**
     * These are plain `ArrayList`s, so every companion add or remove holds `mutex`. `init` passes
     * the same list objects and the same mutex to the composite listeners.
     */
    private val vpnStateListeners: MutableList<VpnStateListener> = ArrayList()
    private val vpnCallbacks: MutableList<VpnCallback<Parcelable>> = ArrayList()
    private val trafficCallbacks: MutableList<TrafficListener> = ArrayList()
    private val fireshieldErrorCallbacks: MutableList<FireshieldErrorListener> = ArrayList()

    /**
     * Shared with the composite listeners, the notification service, telemetry, internal reporting
     * and connection probing built in `init`.
     */
    internal val eventBus: EventBus = DepsLocator.instance().provide(EventBus::class.java)

    /**
     * Built in `init` and registered as a `DepsLocator` singleton, so later lookups of
     * `SwitchableCredentialsSource` get this object.
     */
    private val credentialsSource: SwitchableCredentialsSource
    private val remoteVpn = DepsLocator.instance().provide(RemoteVpnSuspend::class.java)
    internal val configSource = DepsLocator.instance()
        .provide(UnifiedSdkConfigSource::class.java)
    internal val storeHelper: KeyValueStorage = DepsLocator.instance()
        .provide(KeyValueStorage::class.java)
    private val  gson: Gson =  DepsLocator.instance().provide(Gson::class.java)

    /**
     * Assigned in `init` before the VPN-process block, whose `SessionProvider` reads it on each
     * `provide()` call.
     */
    private val sessionInfoUseCase: SessionInfoUseCase

    /**
     * Runs on the IO dispatcher and is never cancelled, so launched tasks can outlive any single
     * caller; a failing task is logged and leaves the others running.
     */
    private val backgroundScope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, e -> LOGGER.error(e) }
    )

    fun getCredentialsSource(): SwitchableCredentialsSource {
        return credentialsSource
    }

    companion object {

        private val LOGGER = Logger.create("UnifiedSDK")

        /**
         * Starts out proxying the UI-thread executor. `update(callbackMode)` replaces the executor
         * it wraps, and `init` builds the callback dispatcher from this proxy object.
         */
        val CALLBACK_EXECUTOR = ProxyExecutor(Task.UI_THREAD_EXECUTOR)

        /**
         * Goes through `getInstance()`, so reading it before `SdkInitProvider.global` is set
         * throws.
         */
        @JvmStatic
        val context: Context
            get() = getInstance().context

        fun update(callbackMode: UnifiedSdkConfig.CallbackMode) {
            CALLBACK_EXECUTOR.setExecutor(UnifiedSdkDeps.executor(callbackMode))
        }

        /**
         * Companion-level lock shared by all listener-list edits and by the four composite
         * listeners created in `init`.
         */
        internal val mutex = Mutex()

        /**
         * Returns before the setting is applied; a failure in the task is only logged by the
         * scope's exception handler.
         */
        fun setReconnectionEnabled(enabled: Boolean) {
            getInstance().backgroundScope.launch {
                setReconnectionEnabledTask(enabled)
            }
        }

        fun setAnalyticsEnabled(enabled: Boolean) {
            getInstance().backgroundScope.launch {
                setAnalyticsEnabledTask(enabled)
            }
        }

        /**
         * Return instance of UnifiedSdkGlobal
         */
        internal val instance: UnifiedSdkGlobal
            @JvmName("instance") get() = getInstance()

        /**
         * Every companion function resolves the global through here. The `!!` throws
         * `NullPointerException` if `SdkInitProvider` has not yet stored the instance.
         */
        @Synchronized
        fun getInstance(): UnifiedSdkGlobal {
            return SdkInitProvider.global!!
        }

        /***
         * Sets notification configuration for the VPN service.
         * @param notificationConfig Configuration for notification
         */
        fun update(notificationConfig: SdkNotificationConfig) {
            // Both `update` overloads call the same top-level `update` imported under two aliases;
            // Kotlin picks the target by argument type.
            getInstance().backgroundScope.launch {
                updateNotificationTask(notificationConfig)
            }
        }

        fun update(urls: List<String>) {
            getInstance().backgroundScope.launch {
                updateUrlsTask(urls)
            }
        }

        /**
         * Runs synchronously on the caller's thread, unlike most setters here.
         */
        fun setLoggingLevel(level: Int) {
            getInstance().logDelegate.setLogLevel(level)
        }

        /**
         * The outcome of `resetTask` is reported to `callback` through `CALLBACK_EXECUTOR` rather
         * than on the IO thread.
         */
        fun reset(logout: Boolean, callback: CompletableCallback) {
            getInstance().backgroundScope.withCompletableCallback(CALLBACK_EXECUTOR, callback) {
                resetTask(logout)
            }
        }

        /**
         * Returns only an instance already in `sdkMap` and throws for an unknown name; use the
         * three-argument overload to create one.
         */
        fun getInstance(name: String): UnifiedSdk {
            return getInstance().sdkMap[name]!!
        }

        /**
         * Return instance of UnifiedSdk.
         * For each different namespace will have unique instance of
         * UnifiedSdk
         */
        fun getInstance(
            name: String,
            clientInfo: ClientInfo,
            config: UnifiedSdkConfig
        ): UnifiedSdk = runBlocking {
            // `runBlocking` holds the calling thread until the task returns, so calling this from
            // the UI thread stalls it for the whole setup.
            getInstanceTask(name, clientInfo, config)
        }

        /**
         * Cleanups internal state of sdk.
         */
        fun clearInstances() {
            // The monitor covers only the scheduling loop. Each `clearInstance` just launches a
            // coroutine, so the clears run later and concurrently. Iterating `ConcurrentHashMap`
            // keys tolerates the map changing meanwhile.
            synchronized(getInstance()) {
                getInstance().sdkMap.keys.forEach {
                    clearInstance(it)
                }
            }
        }

        /**
         * Cleanups internal state of sdk.
         */
        fun clearInstance(name: String) {
            getInstance().backgroundScope.launch {
                clearInstanceTask(name)
            }
        }

        /**
         * @param listener - listening traffic update will stop after remove listener
         */
        suspend fun removeTrafficListener(listener: TrafficListener) {
            // Removes by `equals`, and only the first match. Since the add methods allow
            // duplicates, a listener added twice stays once after one removal.
            mutex.withLock {
                getInstance().trafficCallbacks.remove(listener)
            }
        }

        suspend fun addFireshieldErrorListener(listener: FireshieldErrorListener) {
            mutex.withLock {
                getInstance().fireshieldErrorCallbacks.add(listener)
            }
        }

        suspend fun removeFireshieldErrorListener(listener: FireshieldErrorListener) {
            mutex.withLock {
                getInstance().fireshieldErrorCallbacks.remove(listener)
            }
        }

        /**
         * @param listener - traffic update event will be delivered to this listener
         */
        suspend fun addTrafficListener(listener: TrafficListener) {
            mutex.withLock {
                getInstance().trafficCallbacks.add(listener)
            }
        }

        /**
         * @param listener - result of callVPN will be delivered to this listener
         */
        suspend fun addVpnCallListener(listener: VpnCallback<Parcelable>) {
            mutex.withLock {
                getInstance().vpnCallbacks.add(listener)
            }
        }

        /**
         * @param listener - results of callVPN will no longer be delivered to this listener
         */
        suspend fun removeVpnCallListener(listener: VpnCallback<*>) {
            mutex.withLock {
                getInstance().vpnCallbacks.remove(listener)
            }
        }

        /**
         * @param listener - vpn state update event will be delivered to this listener
         */
        suspend fun addVpnStateListener(listener: VpnStateListener) {
            mutex.withLock {
                getInstance().vpnStateListeners.add(listener)
            }
        }

        /**
         * @param listener - vpn state update events will no longer be delivered to this listener
         */
        suspend fun removeVpnStateListener(listener: VpnStateListener) {
            mutex.withLock {
                getInstance().vpnStateListeners.remove(listener)
            }
        }

        /**
         * Removes every registered listener that matches the predicate.
         */
        suspend fun removeVpnStateListener(predicate: (StateVpnListener) -> Boolean) {
            mutex.withLock {
                // Only entries that are `StateVpnListener` instances are offered to the predicate;
                // listeners of other types are always kept.
                getInstance().vpnStateListeners.removeAll { it is StateVpnListener && predicate(it) }
            }
        }

        suspend fun removeTrafficListener(predicate: (TrafficListener) -> Boolean) {
            mutex.withLock {
                getInstance().trafficCallbacks.removeAll(predicate)
            }
        }

        suspend fun removeFireshieldErrorListener(predicate: (FireshieldErrorListener) -> Boolean) {
            mutex.withLock {
                getInstance().fireshieldErrorCallbacks.removeAll(predicate)
            }
        }

        suspend fun removeVpnCallListener(predicate: (VpnCallback<*>) -> Boolean) {
            mutex.withLock {
                getInstance().vpnCallbacks.removeAll(predicate)
            }
        }

        /**
         * get last known traffic statistic.
         * @return an instance of [TrafficStats]
         */
        suspend fun getTrafficStats(): TrafficStats {
            // Asks `remoteVpn` on each call; nothing is cached in this class.
            return getInstance().remoteVpn.getTrafficStats()
        }

        /**
         * get last known fireshield error status
         *
         * @return an instance of [FireshieldErrorStatus]
         */
        suspend fun getFireshieldErrorStatus(): FireshieldErrorStatus {
            return getInstance().remoteVpn.getFireshieldErrorStatus()
        }

        /**
         * get last known vpn state
         *
         * @return an instance of [VpnState]
         */
        suspend fun getVpnState(): VpnState {
            return getInstance().remoteVpn.getState()
        }
    }

    /**
     * The service is created with `backgroundScope` and the shared `eventBus`, and the result is
     * not kept in a field.
     */
    private fun createNotificationService(
        context: Context,
        remoteDaemonService: RemoteDaemonService
    ) {
        val notificationDelegate = DepsLocator.instance()
            .provide(NotificationDelegate::class.java)
        val defaultNotificationDelegate = DepsLocator.instance()
            .provide(DefaultNotificationDelegate::class.java)

        UnifiedSDKNotificationService(
            context,
            eventBus,
            configSource,
            notificationDelegate,
            defaultNotificationDelegate,
            remoteDaemonService,
            backgroundScope
        )
    }

    /**
     * Fire-and-forget, like the other setters: the call returns before `unregisterTask` runs.
     */
    fun unregister(name: String) {
        backgroundScope.launch {
            unregisterTask(name)
        }
    }

    fun registered(name: String, carrier: String) {
        backgroundScope.launch {
            registeredTask(name, carrier)
        }
    }

    init {
        // `SoLoader` is initialised first, before any dependency below is created.
        SoLoader.init(context, SoLoader.SOLOADER_LOOK_IN_ZIP)
        val switcherParametersReader = DepsLocator.instance()
            .provide(SwitcherParametersReader::class.java)
        val sourceFactory = DepsLocator.instance()
            .provide(SwitchableSourceFactory::class.java)
        val credsSourcePicker = DepsLocator.instance()
            .provide(CredsSourcePicker::class.java)

        // The credentials source is built from dependencies resolved just above plus a fresh
        // `VpnCredentialsSerializer` sharing the same `gson`.
        credentialsSource = SwitchableCredentialsSource(
            gson,
            storeHelper,
            configSource,
            switcherParametersReader,
            sourceFactory,
            credsSourcePicker,
            VpnCredentialsSerializer(
                gson
            )
        )
        DepsLocator.instance()
            .registerSingleton(SwitchableCredentialsSource::class.java, credentialsSource)

        // A dispatcher over `CALLBACK_EXECUTOR` with no job of its own. Composite listeners launch
        // deliveries here so user callbacks run on the configured callback thread.
        val callbackScope = CoroutineScope(CALLBACK_EXECUTOR.asCoroutineDispatcher())

        // Each composite is registered once with the remote delegate and receives the matching
        // list, so listeners added later through the companion are reached without re-registering.
        remoteVpn.delegate.addVpnListener(
            CompositeVpnListener(
                callbackScope,
                mutex,
                vpnStateListeners,
                eventBus,
                LOGGER
            )
        )

        remoteVpn.delegate.addVpnCallback(
            CompositeVpnCallListener(
                callbackScope,
                mutex,
                vpnCallbacks,
                LOGGER
            )
        )

        remoteVpn.delegate.addFireshieldErrorListener(
            CompositeFireshieldErrorListener(
                callbackScope,
                mutex,
                fireshieldErrorCallbacks,
                LOGGER
            )
        )

        remoteVpn.delegate.addTrafficListener(
            CompositeTrafficListener(
                callbackScope,
                mutex,
                trafficCallbacks,
                eventBus,
                LOGGER
            )
        )
        val remoteDaemonService = DepsLocator.instance()
            .provide(RemoteDaemonService::class.java)

        val ucrTrackerFactory = DepsLocator.instance()
            .provide(UcrTrackerFactory::class.java)
        val delegateFactory = TelemetryDelegateFactory(context)
        // Telemetry uses a tracker created with no name argument; internal reporting below gets a
        // separate one named "internal".
        val telemetry = Telemetry(
            configSource,
            eventBus,
            ucrTrackerFactory.create(),
            delegateFactory,
            backgroundScope
        )
        // Installs telemetry as the delegate of the shared `Tracker` singleton.
        Tracker.INSTANCE.setTrackerDelegate(telemetry)
        sessionInfoUseCase = SessionInfoUseCase(
            remoteVpn,
            switcherParametersReader,
            backgroundScope
        )

        // Notification and internal reporting are set up only when running inside the VPN process.
        if (context.isVpnProcess) {
            createNotificationService(context, remoteDaemonService)
            InternalReporting(
                configSource,
                delegateFactory,
                LatencyCalculator(),
                ucrTrackerFactory.create("internal"),
                InternalTestFrequency(storeHelper),
                gson,
                eventBus,
                object : InternalReporting.SessionProvider {
                    override suspend fun provide(): SessionInfo {
                        return sessionInfoUseCase.getStatus()
                    }
                },
                backgroundScope
            )
        }
        // Connection probing is set up only in the main process.
        if (context.isMainProcess) {
            val networkLayer = SdkNetworkLayer(context, HttpClientConfigurer.EMPTY, VpnRouter.EMPTY)
            val ipInfoFetcher = IpInfoFetcher(networkLayer)
            val probeResultsUploader = ProbeResultsUploader(ipInfoFetcher)
            val networkTypeSource = DepsLocator.instance()
                .provide(NetworkTypeSource::class.java)
            val connectionStatusProvider = DefaultConnectionStatusProvider(
                remoteVpn,
                gson
            )
            // Delegates every `VpnRouter` member to `VpnRouter.EMPTY` while being a distinct
            // object.
            val vpnRouter: VpnRouter = object : VpnRouter by VpnRouter.EMPTY {}
            // `TimeUnit.MINUTES.toSeconds(2)` yields 120. The probe factory and service each get
            // their own `CoroutineScope(Dispatchers.IO)`, without a `SupervisorJob` and separate
            // from `backgroundScope`. The connection test uses a second `SdkNetworkLayer`, not the
            // `networkLayer` built above.
            ConnectionProbeService(
                ConnectionProbeFactory(
                    ProbeConfig(
                        30,
                        TimeUnit.MINUTES.toSeconds(2)
                    ),
                    remoteVpn.delegate,
                    configSource,
                    SdkConnectionTest(
                        SdkConnectionProbe(
                            SdkNetworkLayer(
                                context,
                                HttpClientConfigurer.EMPTY,
                                VpnRouter.EMPTY
                            )
                        ),
                        DefaultNetworkProbeFactory()
                            .createNetworkFullProbe(context, vpnRouter, networkTypeSource),
                        connectionStatusProvider
                    ),
                    connectionStatusProvider,
                    probeResultsUploader,
                    CoroutineScope(Dispatchers.IO)
                ),
                eventBus,
                connectionStatusProvider,
                ipInfoFetcher,
                CoroutineScope(Dispatchers.IO)
            )
        }

        val externalDeps = DepsLocator.instance().provide(DepsData::class.java)

        // The log delegate is installed last, so messages logged earlier in `init` go to whatever
        // delegate `Logger` held before.
        logDelegate = createLogDelegate(externalDeps, gson, storeHelper)
        Logger.setLogDelegate(logDelegate)
        DepsLocator.instance()
            .registerSingleton(UnifiedLogDelegate::class.java, logDelegate)
    }

    /**
     * Launches the task and returns at once; errors surface only in the log.
     */
    fun setUseFallbackUrls(enabled: Boolean) {
        backgroundScope.launch {
            setUseFallbackUrlsTask(enabled)
        }
    }

    private fun createLogDelegate(
        externalDeps: DepsData,
        gson: Gson,
        storeHelper: KeyValueStorage
    ): UnifiedLogDelegate {
        // `safeInflate` returns null when no external logger spec can be inflated. In that case a
        // `HydraLogDelegate` is used instead, and both paths are wrapped in
        // `SafeExternalLogDelegate`.
        return UnifiedSdkDeps.safeInflate(externalDeps.loggerClassSpec)?.let { delegate ->
            SafeExternalLogDelegate(
                delegate
            )
        } ?: SafeExternalLogDelegate(
            HydraLogDelegate(
                gson,
                storeHelper
            )
        )
    }

    /**
     * VPN status
     */
    fun getStatus(callback: Callback<SessionInfo>) {
        // Runs `getStatus()` on the background scope, and `withCallback` hands the result to
        // `callback` through `CALLBACK_EXECUTOR`.
        backgroundScope.withCallback(CALLBACK_EXECUTOR, callback) {
            return@withCallback sessionInfoUseCase.getStatus()
        }
    }
}
