package unified.vpn.sdk

import java.util.concurrent.ConcurrentHashMap

/**
 * Process-wide registry of the SDK's parts: singletons, and factories that build a part from
 * options such as the "client" ClientInfo.
 */
class DepsLocator {

    interface DepsFactory<T> {
        fun create(opts: Map<String, Any>?): T?
    }

    /**
     * Keyed by the class asked for, not the instance's class. Registering again replaces the
     * earlier entry.
     */
    private val singletons = ConcurrentHashMap<Class<*>, Any>()
    private val factories = ConcurrentHashMap<Class<*>, DepsFactory<*>>()

    fun <T : Any> registerSingleton(clazz: Class<T>, instance: T) {
        singletons[clazz] = instance
    }

    /**
     * Registers the provided instance when there is one, else the default; returns the one kept.
     */
    fun <T : Any> registerSingletonOr(clazz: Class<T>, provided: T?, default: T): T {
        val kept = provided ?: default
        registerSingleton(clazz, kept)
        return kept
    }

    fun <T> registerFactory(clazz: Class<T>, factory: DepsFactory<out T?>) {
        factories[clazz] = factory
    }

    /**
     * A registered factory builds the part from opts; otherwise the singleton is returned.
     */
    fun <T> provide(clazz: Class<T>, opts: Map<String, Any>?): T? {
        // A factory that returns null falls back to the singleton. An instance of another type
        // makes cast throw.
        val instance = factories[clazz]?.create(opts) ?: singletons[clazz]
        return clazz.cast(instance)
    }

    fun <T> provide(clazz: Class<T>): T {
        // Throws rather than return null when neither a factory nor a singleton yields one.
        return provide(clazz, null) ?: throw NotInitializedException("Nothing registered for ${clazz.name}")
    }

    companion object {
        private val INSTANCE = DepsLocator()

        @JvmStatic
        fun instance(): DepsLocator = INSTANCE
    }
}
