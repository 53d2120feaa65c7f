package unified.vpn.sdk

import com.google.gson.Gson
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Реализация хранилища [Cnl] для одного оператора.
 *
 * @param gson сериализатор коллекции of [CnlConfig].
 * @param storeHelper key-value хранилище.
 * @param carrier идентификатор сети оператора.
 * @param eventBus шина событий — после изменения списка пушится [NotificationUpdateEvent].
 * @param callbackExecutor executor, через который доставляются результаты
 *      callback'ов.
 * @param scope [CoroutineScope] для асинхронных операций.
 */
class CarrierCnl(
    gson: Gson,
    storeHelper: KeyValueStorage,
    private val carrier: String,
    private val eventBus: EventBus,
    private val callbackExecutor: Executor,
    private val scope: CoroutineScope
) : Cnl {

    private val localRepository: CnlLocalRepository = CnlLocalRepository(gson, storeHelper)

    /** Идентификатор сети оператора. */
    override fun getCarrier(): String {
        return carrier
    }

    /** @see Cnl.loadList */
    override fun loadList(callback: Callback<List<CnlConfig>>) {
        // Loads off the caller's thread; the callback then runs on callbackExecutor, not on a
        // scope thread.
        scope.launch {
            val list = localRepository.load(carrier)
            callbackExecutor.execute {
                callback.success(list)
            }
        }
    }

    /** @see Cnl.updateList */
    override fun updateList(configs: List<CnlConfig>, completableCallback: CompletableCallback) {
        scope.launch {
            // Store finishes before the event is posted, so subscribers that reload on
            // NotificationUpdateEvent read the new list. The callback comes last, after the event.
            localRepository.store(carrier, configs)
            notifyUpdate()
            callbackExecutor.execute {
                completableCallback.complete()
            }
        }
    }

    /** @see Cnl.clear */
    override fun clear(completableCallback: CompletableCallback) {
        scope.launch {
            // Same order as updateList: remove, notify, then complete.
            localRepository.clear(carrier)
            notifyUpdate()
            callbackExecutor.execute {
                completableCallback.complete()
            }
        }
    }

    private fun notifyUpdate(): Boolean {
        eventBus.post(NotificationUpdateEvent())
        return true
    }
}
