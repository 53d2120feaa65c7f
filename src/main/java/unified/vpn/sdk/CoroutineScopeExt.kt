package unified.vpn.sdk

import java.util.concurrent.Executor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs block in the scope and reports its result on callbackExecutor.
 */
internal inline fun <T> CoroutineScope.withCallback(
    callbackExecutor: Executor,
    callback: Callback<T>,
    noinline block: suspend () -> T
) {
    // runCatching also catches CancellationException, so a cancelled block reports failure from
    // here as well as from invokeOnCompletion.
    launch {
        block
            .runCatching { invoke() }
            .onSuccess {
                callbackExecutor.execute {
                    callback.success(it)
                }
            }
            .onFailure {

                callbackExecutor.execute {
                    callback.failure(VpnException.cast(it))
                }
            }
    }.invokeOnCompletion {
        // A non-null cause means the job ended abnormally, so failure can be delivered in addition
        // to a result already sent above.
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
internal inline fun <T> CoroutineScope.withCompletableCallback(
    callbackExecutor: Executor,
    callback: CompletableCallback,
    noinline block: suspend () -> T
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
