package rs.core.service

/**
 * Stands in for the crash-reporting service: keeps the crash context (key/value pairs) and the
 * reported errors in memory and prints each report to stderr. Its other names (ErrorReporter,
 * CrashLog, LogService, Logger) are aliases of the same store.
 */
class CrashReporter private constructor() {

    companion object {

        /** The crash context: the last value set under each key. */
        @JvmStatic
        val keys: MutableMap<String, Any?> = LinkedHashMap()

        /** Reported errors and exceptions, oldest first. */
        @JvmStatic
        val reports: MutableList<String> = ArrayList()

        @JvmStatic
        fun setKey(key: String, value: Any?) {
            keys[key] = value
        }

        @JvmStatic fun setString(key: String, value: String?) = setKey(key, value)
        @JvmStatic fun setFloat(key: String, value: Float) = setKey(key, value)
        @JvmStatic fun setInt(key: String, value: Int) = setKey(key, value)
        @JvmStatic fun setBoolean(key: String, value: Boolean) = setKey(key, value)
        @JvmStatic fun setCustomKey(key: String, value: Any?) = setKey(key, value)
        @JvmStatic fun setValue(key: String, value: Any?) = setKey(key, value)
        @JvmStatic fun setData(key: String, value: Any?) = setKey(key, value)
        @JvmStatic fun setFlag(key: String, value: Boolean) = setKey(key, value)
        @JvmStatic fun warn(key: String, value: Any?) = setKey(key, value)
        @JvmStatic fun putString(key: String, value: String?) = setKey(key, value)
        @JvmStatic fun putFloat(key: String, value: Float) = setKey(key, value)
        @JvmStatic fun putInt(key: String, value: Int) = setKey(key, value)
        @JvmStatic fun putBoolean(key: String, value: Boolean) = setKey(key, value)

        /** Records a message with the current context and prints both. */
        @JvmStatic
        fun report(message: String) {
            reports.add(message)
            System.err.println("report: $message, context=$keys")
        }

        @JvmStatic
        fun report(t: Throwable) = report(t.toString())

        @JvmStatic fun recordException(t: Throwable) = report(t)
        @JvmStatic fun logException(t: Throwable) = report(t)
        @JvmStatic fun logError(message: String) = report(message)
        @JvmStatic fun reportError(message: String) = report(message)
        @JvmStatic fun error(message: String) = report(message)

        /** Forgets the context and the reports (tests). */
        @JvmStatic
        fun clear() {
            keys.clear()
            reports.clear()
        }
    }
}
