package rs.lib.mp.pixi

import rs.core.task.Task

/**
 * Stand-in for loading the textures under [path] for a renderer: no file is read; the task
 * finishes with success on the next tick, holding a plain [Texture].
 */
class TextureLoadTask(val renderer: Renderer, val path: String, val options: Int) : Task() {
    var texture: Texture? = null
        private set

    override fun doStart() {
        threadController.post {
            if (isCancelled || isFinished) return@post
            texture = Texture()
            done()
        }
    }
}
