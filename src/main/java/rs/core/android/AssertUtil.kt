package rs.core.android

import rs.core.service.CrashReporter

/**
 * Checks that report a broken expectation to the crash reporter and let the caller go on.
 */
object AssertUtil {
    @JvmStatic
    fun assertNull(value: Any?, message: String) {
        if (value != null) CrashReporter.recordException(IllegalStateException(message))
    }

    @JvmStatic
    fun assertNotNull(value: Any?, message: String) {
        if (value == null) CrashReporter.recordException(IllegalStateException(message))
    }
}
