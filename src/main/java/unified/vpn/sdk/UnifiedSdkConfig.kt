package unified.vpn.sdk

class UnifiedSdkConfig private constructor() {

    /**
     * Where callbacks are delivered: a background pool, the calling thread, or the UI thread.
     */
    enum class CallbackMode { BACKGROUND, BINDER, UI }

    class Builder {
        /**
         * Takes no settings; each call returns a new, empty config.
         */
        fun build(): UnifiedSdkConfig = UnifiedSdkConfig()
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
