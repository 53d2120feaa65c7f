package unified.vpn.sdk

import android.content.Context
import java.util.concurrent.ScheduledExecutorService

/**
 * Tells the current network type; the library only builds it.
 */
class NetworkTypeSource(
    context: Context,
    managerProvider: ManagerProvider,
    connectionObserver: ConnectionObserver,
    executor: ScheduledExecutorService
)
