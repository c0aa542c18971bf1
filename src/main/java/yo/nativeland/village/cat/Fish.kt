/*
 * A fish actor that uses the cat's asset folder and skin, "run" as its idle and the cat's scale.
 */
package yo.nativeland.village.cat

import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState

class Fish(arena: ArenaActorState) : ArenaActor(arena) {
    init {
        name = "fish"
        setAssetFolder("cat")
        setSkinName("cat")
        setSkinNames(arrayOf("fish.skel"))
        setIdleAnimation("run")
        setScale(0.32812497f)
    }
}
