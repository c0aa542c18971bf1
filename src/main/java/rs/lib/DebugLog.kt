package rs.lib

/** Debug log lines: printed to stdout with their tag. */
object DebugLog {
    @JvmStatic
    fun log(tag: String, msg: String?) = rs.core.log(tag, msg)
}
