package rs.lib.mp.spine

import rs.core.task.Task

/**
 * Stand-in for loading a skeleton (and its atlas) from [url] into [spineObject]: no file is
 * read; on the next tick the object becomes loaded with [skinName] and the task finishes with
 * success.
 */
class SpineObjectLoadTask(
    val spineManager: RsSpineManager,
    val url: String,
    val skinName: String,
    val skinNames: Array<String>,
    val spineObject: SpineObject,
) : Task() {
    private var texturePath: String? = null

    /** Never from a cache in the stand-in. */
    val isCachedSkeletonLoad: Boolean
        get() = false

    fun setTexturePath(value: String?) {
        texturePath = value
    }

    override fun doStart() {
        threadController.post {
            if (isCancelled || isFinished) return@post
            spineObject.onLoaded(skinName)
            done()
        }
    }
}
