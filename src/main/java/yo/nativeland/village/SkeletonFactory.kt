/*
 * Builds Spine skeleton actors for the village arena and loads them in the background. Each actor
 * is returned at once, hidden and not yet attached. Once loading finishes, it is shown, handed to
 * the caller's onLoaded and added to the arena container, unless the arena was disposed in the
 * meantime. createSkeleton is the shortcut that uses the skeleton file name as the atlas name.
 */
package yo.nativeland.village

import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor

class SkeletonFactory(private val arena: VillageArena) {

    fun createSkeleton(
        fileName: String,
        skeletonName: String,
        defAnimation: String,
        scale: Float,
        onLoaded: (SpineActor) -> Unit = { }
    ): SpineActor {
        return createSkeletonWithAtlas(fileName, skeletonName, fileName, defAnimation, scale, onLoaded)

    }

    fun createSkeletonWithAtlas(
        fileName: String,
        skeletonName: String,
        atlasName: String,
        defAnimation: String,
        scale: Float,
        onLoaded: (SpineActor) -> Unit
    ): SpineActor {
        val actor = ArenaActor(arena)
        actor.isVisible = false
        actor.name = skeletonName
        actor.setFileName(fileName)
        actor.setAtlasName(atlasName)
        // The skin is the skeleton name plus ".skel", so "cow" would load "cow.skel".
        actor.skinNames = arrayOf("$skeletonName.skel")
        actor.setIdleAnimation(defAnimation)
        actor.scale = scale
        actor.loadAsync { _ ->
            // The arena may have been disposed while the skeleton was loading
            if (!arena.isDisposed) {
                actor.isVisible = true
                // onLoaded runs before addChild, so the callback sees the actor visible but not
                // yet in the container.
                onLoaded(actor)
                arena.container.addChild(actor)
            }
        }
        return actor
    }
}
