package yo.lib.mp.gl.landscape.core

import rs.core.task.Task
import rs.lib.mp.spine.RsSpineManager
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineObjectLoadTask

/**
 * Stand-in for fetching a landscape's skeleton archive from a server into the landscape's folder
 * before loading it: there is no server, so it loads the skeleton from [url] as a bundled one
 * (SpineObjectLoadTask) into [target] (the actor's own SpineObject), or a new one when none is
 * given; the loaded one is [spineObject].
 */
class SpineDownloadForLandscapeTask(
    val landscape: Landscape,
    val spineManager: RsSpineManager,
    val skinName: String,
    val skinNames: Array<String>,
    val url: String,
    val priority: Int,
    private val target: SpineObject? = null,
) : Task() {
    var spineObject: SpineObject? = null
        private set

    override fun doStart() {
        val target = target ?: SpineObject(spineManager)
        val load = SpineObjectLoadTask(spineManager, url, skinName, skinNames, target)
        load.setOnFinishCallbackFun {
            if (load.isSuccess) {
                spineObject = target
                done()
            } else {
                errorFinish(checkNotNull(load.error))
            }
        }
        load.start()
    }
}
