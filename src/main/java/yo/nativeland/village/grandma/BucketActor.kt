/*
 * Declares grandma's bucket actor, setting its skeleton file, folder, start animation and scale at
 * construction, and adds itself to the arena container when attached.
 */
package yo.nativeland.village.grandma

import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState

class BucketActor(arena: ArenaActorState) : ArenaActor(arena) {
    companion object {
    }

    init {
        name = "bucket"
        setOwnerName("grandma")
        setFolder("grandma")
        setSkeletonFiles(arrayOf("bucket.skel"))
        setStartAnimation("empty")
        scale = 1f
    }

    override fun attach() {
        arena.container.addChild(this)
    }
}
