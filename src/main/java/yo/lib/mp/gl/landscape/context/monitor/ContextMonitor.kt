package yo.lib.mp.gl.landscape.context.monitor

/** Stand-in for the on-screen monitor of the context's values (time, light): only its switch. */
object ContextMonitor {
    var enabled = false
}
