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

/** The UFO actor, under the name its scripts use. */
typealias Ufo = UfoActor

/** The UFO's script base, under the name the cat's abduction uses. */
typealias UfoScript = UfoActivity

/** The plain fly-through, under the name of the village debug command. */
typealias UfoFlight = FlyThroughActivity
