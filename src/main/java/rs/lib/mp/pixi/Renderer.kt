package rs.lib.mp.pixi

import rs.core.thread.ThreadController
import rs.core.time.Ticker

/**
 * Stand-in for the GL renderer: nothing draws. It hands out the engine's one ticker and one
 * thread, which the host advances.
 */
class Renderer(val name: String = "renderer") {
    val ticker: Ticker
        get() = Ticker.main

    val threadController: ThreadController
        get() = ThreadController.main
}
