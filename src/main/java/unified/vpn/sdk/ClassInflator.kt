/*
 * Builds the class named in a ClassSpec by reflection through its no-argument constructor.
 */
package unified.vpn.sdk

/**
 * Builds a ClassSpec's class through its no-argument constructor.
 */
class ClassInflator {
    /**
     * An unknown class name throws ClassNotFoundException. The cast is unchecked, so a wrong type
     * surfaces only where the result is used.
     */
    fun <T> inflateClass(spec: ClassSpec<T>): T {
        @Suppress("UNCHECKED_CAST")
        return Class.forName(spec.type).getDeclaredConstructor().newInstance() as T
    }

    companion object {
        /**
         * Single shared instance returned by getInstance.
         */
        private val INSTANCE = ClassInflator()

        @JvmStatic
        fun getInstance(): ClassInflator = INSTANCE
    }
}
