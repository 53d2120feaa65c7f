package unified.vpn.sdk

import java.util.concurrent.Executor

/**
 * Runs every task on the executor set last, so the target can change after handing this out.
 */
class ProxyExecutor(@Volatile private var executor: Executor) : Executor {
    /**
     * Tasks already handed to the old executor stay on it.
     */
    fun setExecutor(executor: Executor) {
        this.executor = executor
    }

    override fun execute(command: Runnable) {
        executor.execute(command)
    }
}
