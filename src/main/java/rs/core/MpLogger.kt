package rs.core

import rs.core.thread.ThreadController

/** Log switches. */
object MpLogger {
    /** The debug switch: off unless the start turns it on. */
    @JvmField
    var rd: Boolean = false
}

/** Prints a log line to stdout. */
fun p(msg: String?) = println(msg)

/** Prints a log line to stdout. */
fun log(msg: String?) = println(msg)

/** Prints a tagged log line to stdout. */
fun log(tag: String, msg: String?) = println("$tag: $msg")

/** The same as [p]. */
fun logMessage(msg: String?) = p(msg)

/** The same as [p]. */
fun mpLog(msg: String?) = p(msg)

/** Prints an error line to stderr. */
fun severe(msg: String?) = System.err.println(msg)

/** One stack frame a line. */
fun formatStackTrace(trace: Array<StackTraceElement>): String = trace.joinToString("\n") { "  at $it" }

fun formatStackTrace(t: Throwable): String = formatStackTrace(t.stackTrace)

/** The controller of the one engine thread: what is posted to it runs on the next tick. */
fun getMainThreadController(): ThreadController = ThreadController.main
