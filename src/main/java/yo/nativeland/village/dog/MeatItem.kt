/*
 * Arena actor for the meat item, loaded from the dog skeleton and atlas folders, which plays "run"
 * by default at a small fixed scale.
 */
package yo.nativeland.village.dog

import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState

class MeatItem(arena: ArenaActorState) : ArenaActor(arena) {
    init {
        setName("meat")
        setSkeletonDir("dog")
        setAtlasDir("dog")
        setSkeletonFiles(arrayOf("meat.skel" ))
        setDefaultAnimation("run")
        setScale(0.09374999f)
    }
}
