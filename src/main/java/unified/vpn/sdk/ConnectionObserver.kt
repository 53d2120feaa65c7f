package unified.vpn.sdk

import android.content.Context
import java.util.concurrent.ScheduledExecutorService

/**
 * Watches connectivity changes; the library only builds it.
 */
class ConnectionObserver(context: Context, executor: ScheduledExecutorService)
