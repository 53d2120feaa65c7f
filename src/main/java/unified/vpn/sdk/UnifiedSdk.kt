/*
 * Static entry point through which Java callers set up the SDK, change global settings and get
 * named SDK instances, with most calls passed straight on to UnifiedSdkGlobal. init configures
 * UnifiedSdkDeps and then stores a new UnifiedSdkGlobal in SdkInitProvider.global. Listener
 * registration and state queries run as coroutines on one private single-thread scope, so these
 * methods return before the work is done. Results that reach the caller go through
 * UnifiedSdkGlobal.CALLBACK_EXECUTOR. The interface members at the end are the per-instance API
 * that getInstance returns.
 */
package unified.vpn.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcelable
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import unified.vpn.sdk.UnifiedSdkGlobal.Companion.getTrafficStats as getTrafficStatsSuspend
import unified.vpn.sdk.UnifiedSdkGlobal.Companion.getVpnState as getVpnStateSuspend
import unified.vpn.sdk.UnifiedSdkGlobal.Companion.removeFireshieldErrorListener as removeFireshieldErrorListenerSuspend
import unified.vpn.sdk.UnifiedSdkGlobal.Companion.removeTrafficListener as removeTrafficListenerSuspend
import unified.vpn.sdk.UnifiedSdkGlobal.Companion.removeVpnCallListener as removeVpnCallListenerSuspend
import unified.vpn.sdk.UnifiedSdkGlobal.Companion.removeVpnStateListener as removeVpnStateListenerSuspend
import unified.vpn.sdk.addVpnStateListener as addVpnStateListenerSuspend

/**
 * Public API class for UnifiedSdk library
 */
interface UnifiedSdk {

    companion object {

        /**
         * Name used by every getInstance overload that takes no name, so they all address the same
         * instance.
         */
        const val DEFAULT = "[vpnAccess]"

        @JvmStatic
        fun setLoggingLevel(level: Int) {
            UnifiedSdkGlobal.setLoggingLevel(level)
        }

        @JvmStatic
        fun init(context: Context) {
            // Dependencies are configured before UnifiedSdkGlobal is built, and each call replaces
            // the object held in SdkInitProvider.global with a new one.
            UnifiedSdkDeps.configure(context)
            SdkInitProvider.global = UnifiedSdkGlobal(context)
        }

        /**
         * Reset SDK state.
         */
        @JvmStatic
        fun reset(
            logout: Boolean,
            callback: CompletableCallback
        ) {
            UnifiedSdkGlobal.reset(
                logout = logout,
                callback = callback
            )
        }

        /**
         * Does nothing: both arguments are ignored and callback is never called.
         */
        @JvmStatic
        @Deprecated("No longer needed. Handled by sdk")
        fun update(transportConfigs: List<TransportConfig>, callback: CompletableCallback) {
        }

        @JvmStatic
        fun update(callbackMode: UnifiedSdkConfig.CallbackMode) {
            UnifiedSdkGlobal.update(callbackMode)
        }

        @JvmStatic
        fun update(urls: List<String>) {
            UnifiedSdkGlobal.update(urls)
        }

        @JvmStatic
        fun setReconnectionEnabled(enabled: Boolean) {
            UnifiedSdkGlobal.setReconnectionEnabled(enabled)
        }

        @JvmStatic
        fun update(notificationConfig: SdkNotificationConfig) {
            UnifiedSdkGlobal.update(notificationConfig)
        }

        @JvmStatic
        fun setAnalyticsEnabled(enabled: Boolean) {
            UnifiedSdkGlobal.setAnalyticsEnabled(enabled)
        }

        @JvmStatic
        fun getStatus(callback: Callback<SessionInfo>) {
            UnifiedSdkGlobal.getInstance().getStatus(callback)
        }

        const val COUNTRY_OPTIMAL: String = ""

        // Helpers for Java

        private val scope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())

        /**
         * Alias of UnifiedSdkGlobal.CALLBACK_EXECUTOR that the query helpers below pass to
         * withCallback.
         */
        private val callbackExecutor: ProxyExecutor = UnifiedSdkGlobal.CALLBACK_EXECUTOR

        @JvmStatic
        fun addVpnStateListener(listener: VpnStateListener) {
            // The wrapper is created on the calling thread, but the registration itself runs later
            // on scope's single thread, after this method has returned.
            val stateVpnListener = StateVpnListener(listener)
            scope.launch {
                addVpnStateListenerSuspend(stateVpnListener)
            }
        }

        @JvmStatic
        @SuppressLint("ImplicitSamInstance")
        fun removeVpnStateListener(listener: VpnStateListener) {
            scope.launch {
                // Stored entries are StateVpnListener wrappers, a new one for each add call, so
                // the match compares each wrapper's originListener with the given listener rather
                // than the wrapper itself.
                removeVpnStateListenerSuspend { stateVpnListener ->
                    stateVpnListener.originListener == listener
                }
            }
        }

        @JvmStatic
        fun addTrafficListener(listener: TrafficListener) {
            scope.launch {
                UnifiedSdkGlobal.addTrafficListener(listener)
                // After registering, the current totals are read once and sent to the listener
                // through CALLBACK_EXECUTOR, so it gets a value without waiting for the next
                // update; stats of 1200 bytes sent and 5400 received give onTrafficUpdate(1200,
                // 5400).
                val traffic = UnifiedSdkGlobal.getTrafficStats()
                UnifiedSdkGlobal.CALLBACK_EXECUTOR.execute {
                    listener.onTrafficUpdate(traffic.bytesTx, traffic.bytesRx)
                }
            }
        }

        @JvmStatic
        fun addFireshieldErrorListener(listener: FireshieldErrorListener) {
            scope.launch {
                UnifiedSdkGlobal.addFireshieldErrorListener(listener)
            }
        }

        @JvmStatic
        fun removeFireshieldErrorListener(listener: FireshieldErrorListener) {
            scope.launch {
                // Fireshield listeners are added unwrapped, so removal compares each stored
                // listener with the given one by equality.
                removeFireshieldErrorListenerSuspend { fireshieldErrorListener ->
                    fireshieldErrorListener == listener
                }
            }
        }

        @JvmStatic
        fun removeTrafficListener(listener: TrafficListener) {
            scope.launch {
                // Traffic listeners are also stored as given, so a plain equality match finds
                // them.
                removeTrafficListenerSuspend { trafficListener ->
                    trafficListener == listener
                }
            }
        }

        /**
         * Only VpnCallback<Parcelable> listeners can be added, while removal accepts any
         * VpnCallback<*> and matches by equality.
         */
        @JvmStatic
        fun addVpnCallListener(listener: VpnCallback<Parcelable>) {
            scope.launch {
                UnifiedSdkGlobal.addVpnCallListener(listener)
            }
        }

        @JvmStatic
        fun removeVpnCallListener(listener: VpnCallback<*>) {
            scope.launch {
                removeVpnCallListenerSuspend { vpnCallListener ->
                    vpnCallListener == listener
                }
            }
        }

        @JvmStatic
        fun getTrafficStats(callback: Callback<TrafficStats>) {
            // The suspend query runs in scope, and withCallback gets callbackExecutor as the
            // executor through which the outcome reaches callback.
            withCallback(scope, callbackExecutor, callback) {
                getTrafficStatsSuspend()
            }
        }

        @JvmStatic
        fun getVpnState(callback: Callback<VpnState>) {
            // Same path as getTrafficStats, reading the current VpnState instead.
            withCallback(scope, callbackExecutor, callback) {
                getVpnStateSuspend()
            }
        }

        @JvmStatic
        fun getInstance(name: String): UnifiedSdk {
            return UnifiedSdkGlobal.getInstance(name)
        }

        @JvmStatic
        fun getInstance(): UnifiedSdk {
            return getInstance(UnifiedSdk.DEFAULT)
        }

        @JvmStatic
        fun getInstance(clientInfo: ClientInfo, config: UnifiedSdkConfig): UnifiedSdk {
            return getInstance(UnifiedSdk.DEFAULT, clientInfo, config)
        }

        @JvmStatic
        fun getInstance(clientInfo: ClientInfo): UnifiedSdk {
            // With no config given, one built by UnifiedSdkConfig.newBuilder().build() is used,
            // under the DEFAULT name.
            return getInstance(UnifiedSdk.DEFAULT, clientInfo, UnifiedSdkConfig.newBuilder().build())
        }

        @JvmStatic
        fun clearInstances() {
            UnifiedSdkGlobal.clearInstances()
        }

        @JvmStatic
        fun clearInstance(name: String) {
            UnifiedSdkGlobal.clearInstance(name)
        }

        /**
         * Every getInstance overload that takes client info ends here, with the name choosing the
         * instance inside UnifiedSdkGlobal.
         */
        @JvmStatic
        fun getInstance(name: String, clientInfo: ClientInfo, config: UnifiedSdkConfig): UnifiedSdk {
            return UnifiedSdkGlobal.getInstance(name, clientInfo, config)
        }

        @JvmStatic
        fun setUseFallbackUrls(enabled: Boolean) {
            UnifiedSdkGlobal.getInstance().setUseFallbackUrls(enabled)
        }
    }

    /**
     * Per-instance API provided by the objects that getInstance returns; getConfig and
     * getRemoteConfig are marked for removal with a warning.
     */
    fun getBackend(): Backend
    fun getCnl(): Cnl
    @Deprecated(message = "Will be removed", level = DeprecationLevel.WARNING)
    fun getConfig(): Config
    @Deprecated(message = "Will be removed", level = DeprecationLevel.WARNING)
    fun getRemoteConfig(): RemoteConfig

    fun clear()

    fun getInfo(callback: Callback<SdkInfo>)

    fun getApplicationConfig(callback: SingleCallback<String>)

    fun getVpn(): Vpn
}
