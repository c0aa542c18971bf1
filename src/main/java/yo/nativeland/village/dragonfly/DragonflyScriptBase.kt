/*
 * A base for dragonfly scripts that disables the action command and casts actorState to the
 * village arena and arenaActor to a Dragonfly.
 */
package yo.nativeland.village.dragonfly

import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.nativeland.village.VillageArena

abstract class DragonflyScriptBase : ScriptArenaActor("Dragonfly") {
    companion object {

    }

    init {
        actionCommand.setEnabled(false)
    }

    val villageArena: VillageArena
        get() {
            return actorState as VillageArena
        }
    val dragonfly: Dragonfly
        get() {
            return arenaActor as Dragonfly
        }
}
