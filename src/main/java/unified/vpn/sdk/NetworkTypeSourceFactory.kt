/*
 * Holds the context, manager provider and connection observer, so each create needs only the
 * executor for its new NetworkTypeSource.
 */
package unified.vpn.sdk

import android.content.Context
import java.util.concurrent.ScheduledExecutorService

class NetworkTypeSourceFactory(
    private val context: Context,
    private val managerProvider: ManagerProvider,
    private val connectionObserver: ConnectionObserver
) {
    fun create(executor: ScheduledExecutorService): NetworkTypeSource =
        NetworkTypeSource(context, managerProvider, connectionObserver, executor)
}
