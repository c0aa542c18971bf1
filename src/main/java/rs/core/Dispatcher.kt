package rs.core

import rs.core.thread.ThreadController

/** Gives the engine's one thread (see [ThreadController]). */
object Dispatcher {
    @JvmStatic
    fun main(): ThreadController = ThreadController.main
}
