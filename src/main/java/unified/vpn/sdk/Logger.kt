/*
 * Tagged logger that formats each line and hands it to the shared delegate once one is set, or to
 * android.util.Log until then.
 */
package unified.vpn.sdk

import android.util.Log

/**
 * Tagged logger; every line goes to the delegate set by setLogDelegate, or to android.util.Log
 * until one is set.
 */
class Logger private constructor(private val tag: String) {

    fun verbose(format: String, vararg args: Any?) = log(Log.VERBOSE, format, *args)

    fun debug(format: String, vararg args: Any?) = log(Log.DEBUG, format, *args)

    fun error(e: Throwable) {
        // The delegate gets the full stack trace at ERROR level.
        delegate?.log(Log.ERROR, tag, Log.getStackTraceString(e)) ?: Log.e(tag, e.message, e)
    }

    private fun log(level: Int, format: String, vararg args: Any?) {
        // A format that fails falls back to the raw text: format "%d" with argument "x" logs "%d".
        val message = runCatching { String.format(format, *args) }.getOrDefault(format)
        // The delegate's log returns Unit, which is never null, so Log.println runs only while no
        // delegate is set.
        delegate?.log(level, tag, message) ?: Log.println(level, tag, message)
    }

    companion object {
        /**
         * Volatile, so a delegate set on one thread is seen by loggers on others.
         */
        @Volatile
        private var delegate: UnifiedLogDelegate? = null

        @JvmStatic
        fun create(tag: String): Logger = Logger(tag)

        @JvmStatic
        fun setLogDelegate(logDelegate: UnifiedLogDelegate) {
            delegate = logDelegate
        }
    }
}
