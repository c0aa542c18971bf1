package yo.nativeland.village.ufo

import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.nativeland.village.VillageArena

abstract class UfoActivity(id: String): ScriptArenaActor(id) {
    companion object {
    }

    val villageArena
        get() = this.actorState as VillageArena

    /**
     * Throws ClassCastException if the actor is not an Ufo.
     */
    val ufo
        get() = this.actor as Ufo

    init {
        // No ufo activity reacts to the action command.
        actionCommand.setEnabled(false)
    }
}
