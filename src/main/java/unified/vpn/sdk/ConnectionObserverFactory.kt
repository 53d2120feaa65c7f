/*
 * Builds a ConnectionObserver for a context and executor. DEFAULT is a shared factory.
 */
package unified.vpn.sdk

import android.content.Context
import java.util.concurrent.ScheduledExecutorService

class ConnectionObserverFactory {
    fun create(context: Context, executor: ScheduledExecutorService): ConnectionObserver =
        ConnectionObserver(context, executor)

    companion object {
        @JvmField
        val DEFAULT = ConnectionObserverFactory()
    }
}
