package rs.core.service

/** The crash reporter under another name. */
typealias CrashLog = CrashReporter.Companion
