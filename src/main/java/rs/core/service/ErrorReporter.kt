package rs.core.service

/** The crash reporter under another name. */
typealias ErrorReporter = CrashReporter.Companion
