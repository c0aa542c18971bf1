/*
 * Arena actor for the UFO bone item, loaded from the dog skeleton and atlas folders with the
 * "default" animation at a fixed scale.
 */
package yo.nativeland.village.dog

import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState

class UfoBoneItem (arena: ArenaActorState) : ArenaActor(arena) {
    init {
        setName("ufo_bone")
        setSkeletonDir("dog")
        setAtlasDir("dog")
        setSkeletonFiles(arrayOf("ufo_bone.skel" ))
        setDefaultAnimation("default")
        setScale(0.06f)
    }
}
