package rs.lib.mp.script

/** A script whose work is written in [doStart] (and later ticks); it calls [finish] when done. */
open class Script : ScriptRunnable()
