/*
 * Loads and places the animated well in the village arena through the landscape-part lifecycle.
 * createActor builds a Spine actor from the "grandpa" file and atlas with the "well.skel" skin,
 * and createLoadTask loads that actor. So createActor must run before createLoadTask, since actor
 * is lateinit. addActor applies the current season as the skin, positions the actor from an arena
 * navigation node and shows it.
 */
package yo.nativeland.village

import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor

class WellPart : yo.lib.mp.gl.landscape.core.LandscapePart() {
    lateinit var actor: SpineActor
    val arena: VillageArena
        get() = (landscape as VillageLandscape).arena
    override fun createLoadTask() = actor.createSpineLoadTask()

    override fun removeActor() {
        container.removeChild(actor)
    }

    override fun disposeActor() {
        actor.spineObject.dispose()
    }

    override fun createActor() {
        val wellActor = ArenaActor(arena).apply {
            name = "well"
            setFileName("grandpa")
            setAtlasName("grandpa")
            skinNames = arrayOf("well.skel")
            setIdleAnimation("animation")
            scale = 0.78124994f
            // The actor's bounds are copied from its animated bounds when it is created.
            bounds.copyFrom(boundsAnimated)
        }
        actor = wellActor
    }

    override fun addActor() {
        // The skin is taken from the season id only when the actor is added, not on later season
        // changes.
        actor.setSkin(seasonId)

        // The well stands at arena point 33
        val originPointWell = arena.navigation.getNode(33).position
        // The node's first value becomes the world x and its second the world z, plus 2, with y
        // fixed at 0.
        actor.worldX = originPointWell.getValues()[0]
        actor.worldY = 0f
        actor.worldZ = originPointWell.getValues()[1] + 2
        actor.isVisible = true
        container.addChild(actor)
    }

    /**
     * Read from the landscape context on each access.
     */
    val seasonId: String
        get() {
            return landscape.context.location.moment.getSeasonId()
        }
}
