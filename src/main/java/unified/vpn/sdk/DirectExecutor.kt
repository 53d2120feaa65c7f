/*
 * Runs each command at once on the calling thread. Exceptions reach the caller.
 */
package unified.vpn.sdk

import java.util.concurrent.Executor

class DirectExecutor : Executor {
    override fun execute(command: Runnable) {
        command.run()
    }
}
