/*
 * Reads the current connection status and details, which may be null.
 */
package unified.vpn.sdk

interface ConnectionStatusProvider {
    suspend fun getConnectionStatus(): ConnectionStatus

    suspend fun getConnectionInfo(): SdkConnectionInfo?
}
