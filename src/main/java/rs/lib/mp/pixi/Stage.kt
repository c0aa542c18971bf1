package rs.lib.mp.pixi

import rs.core.thread.ThreadController
import rs.lib.mp.gl.ui.StageServices

/**
 * Stand-in for the renderer's stage: the root of a display tree. Nothing draws; it hands out its
 * renderer, services (theme colours, focus), assets (bitmaps by name) and display metrics.
 */
open class Stage(val renderer: Renderer = Renderer()) : DisplayContainer() {
    private val services = StageServices()
    val assets = Assets()
    val display = Display()

    override val stage: Stage?
        get() = this

    fun getServices(): StageServices = services

    fun getThreadController(): ThreadController = renderer.threadController

    /** Bitmaps by name: each is a plain bitmap of a fixed size (no image files). */
    class Assets {
        fun getBitmap(name: String): Bitmap = Bitmap().apply { this.name = name }
    }

    /** Display metrics; [scale] is the pixel density. */
    class Display {
        var scale: Float = 1f
    }
}
