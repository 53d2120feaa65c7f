/*
 * Each method switches to the delegate's call dispatcher, touches the service there, and resumes
 * the caller with the value.
 */
package unified.vpn.sdk

import android.os.Bundle
import kotlinx.coroutines.withContext

/**
 * Suspending reads of the VPN service, each made on the RemoteVpn's call dispatcher.
 */
class RemoteVpnSuspend(val delegate: RemoteVpn) {

    /**
     * withContext suspends the caller until block finishes, and an exception thrown in block is
     * rethrown to the caller.
     */
    private suspend fun <T> call(block: () -> T): T = withContext(delegate.callDispatcher) { block() }

    suspend fun getState(): VpnState = call { delegate.service.state }

    /**
     * The two counters are separate reads, so they can come from slightly different moments.
     */
    suspend fun getTrafficStats(): TrafficStats = call {
        TrafficStats(delegate.service.bytesTx, delegate.service.bytesRx)
    }

    suspend fun getFireshieldErrorStatus(): FireshieldErrorStatus = call {
        FireshieldErrorStatus(delegate.service.lastFireshieldError)
    }

    suspend fun getConnectionStatus(): ConnectionStatus = call { delegate.service.connectionStatus }

    suspend fun getLastCredentials(): CredentialsResponse? = call { delegate.service.lastCredentials }

    /**
     * The operation code and bundle are passed on unchanged, and the service's answer may be null.
     */
    suspend fun transportBundleOperation(operation: Int, bundle: Bundle): Bundle? = call {
        delegate.service.transportOperation(operation, bundle)
    }
}
