/*
 * Places the snowman in the village landscape. doInit creates the actor, and this must happen
 * before the preload task or attach reads it. The snowman's assets are preloaded only when it was
 * built recently or in debug or test builds. On attach it is shown only in winter, and only when
 * it is recent or the build is a debug one.
 */
package yo.nativeland.village.snowman

import rs.core.CoreFlags
import rs.core.task.Task
import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.nativeland.village.VillageArena
import yo.nativeland.village.VillageLandscape

class SnowmanPart : LandscapePart() {
    lateinit var actor: SnowmanActor

    /** The actor under the name the scenes read it by. */
    val snowman: SnowmanActor
        get() = actor

    fun villageArena(): VillageArena {
        return (landscape as VillageLandscape).arena
    }

    override fun doCreatePreloadTask(): Task? =
        if (actor.isRecentlyBuilt || CoreFlags.isDebug || CoreFlags.isTest) {
            actor.createLoadTask()
        } else {
            null
        }

    override fun doDetach() {
        container.removeChild(actor)
    }

    override fun doDispose() {
        actor.spineObject.dispose()
    }

    override fun doInit() {
        actor = SnowmanActor(villageArena())
    }

    fun seasonId(): String {
        return landscape.context.moment.getSeasonId()
    }

    override fun doAttach() {
        val actor = this.actor
        // The position is node 8 of the arena's graph bounds shifted by (90, -80). Its x goes to
        // worldX and its y to worldZ, with worldY at 0.
        val sp = villageArena().getGraphBounds().getNode(8).getPosition().add(Vector2(90f, -80f))
        actor.worldX = sp.data[0]
        actor.worldY = 0f
        actor.worldZ = sp.data[1]
        container.addChild(actor)

        actor.setVisible((this.actor.isRecentlyBuilt || CoreFlags.isDebug) && seasonId() == "winter")
    }
}
