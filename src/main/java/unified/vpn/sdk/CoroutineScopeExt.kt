package unified.vpn.sdk

import java.util.concurrent.Executor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Runs block in the scope and reports its result on callbackExecutor.
 */
internal fun <T> CoroutineScope.withCallback(
    callbackExecutor: Executor,
    callback: Callback<T>,
    block: suspend () -> T
) {
    // runCatching also catches CancellationException; once the job is cancelled, the failure is
    // left to invokeOnCompletion, so it is reported once.
    launch {
        block
            .runCatching { invoke() }
            .onSuccess {
                callbackExecutor.execute {
                    callback.success(it)
                }
            }
            .onFailure {
                if (!isActive) return@launch
                callbackExecutor.execute {
                    callback.failure(VpnException.cast(it))
                }
            }
    }.invokeOnCompletion {
        // A non-null cause means the job was cancelled, before or while the block ran; no failure
        // was sent above then.
        it?.let {
            callbackExecutor.execute {
                callback.failure(VpnException.cast(it))
            }
        }
    }
}

/**
 * Like withCallback but discards the result; without a completion hook, cancellation before the
 * block starts sends no callback.
 */
internal fun <T> CoroutineScope.withCompletableCallback(
    callbackExecutor: Executor,
    callback: CompletableCallback,
    block: suspend () -> T
) {
    launch {
        block
            .runCatching { invoke() }
            .onSuccess {
                callbackExecutor.execute {
                    callback.complete()
                }
            }
            .onFailure {

                callbackExecutor.execute {
                    callback.error(VpnException.cast(it))
                }
            }
    }
}

@JvmName("withCallbackIn")
internal fun <T> withCallback(
    scope: CoroutineScope,
    callbackExecutor: Executor,
    callback: Callback<T>,
    block: suspend () -> T
) = scope.withCallback(callbackExecutor, callback, block)

@JvmName("withCompletableCallbackIn")
internal fun <T> withCompletableCallback(
    scope: CoroutineScope,
    callbackExecutor: Executor,
    callback: CompletableCallback,
    block: suspend () -> T
) = scope.withCompletableCallback(callbackExecutor, callback, block)
