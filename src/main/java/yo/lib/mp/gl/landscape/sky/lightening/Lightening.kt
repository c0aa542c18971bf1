package yo.lib.mp.gl.landscape.sky.lightening

import rs.core.task.Task
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Rectangle

/**
 * Stand-in for the sky's lightning layer: bolts are plain display objects with a fixed frame, and
 * loading the bolt pictures ([lightenings]) finishes at once.
 */
class Lightening : DisplayContainer() {
    fun lightenings(): Task = object : Task() {
        override fun doStart() {
            done()
        }
    }

    /** A bolt of the given shape (1 to 5). */
    fun createBolt(shape: Int): Bolt = Bolt(shape)

    class Bolt(val shape: Int) : DisplayObject() {
        private val frame = Rectangle(0f, 0f, 100f, 400f)

        fun frame(): Rectangle = frame
    }
}
