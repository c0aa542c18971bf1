/*
 * Looks up a fixed offset for the village arena's grandpa or grandma. The arena is read through
 * the landscape on every call, and the landscape must be a VillageLandscape.
 */
package yo.nativeland.village.controllers

import rs.lib.mp.gl.actor.Actor
import yo.lib.mp.gl.landscape.core.ActorContext
import yo.nativeland.village.VillageArena
import yo.nativeland.village.VillageLandscape
import yo.nativeland.village.Villager

class ActorOffsetController(private val view: ActorContext) {
    private val village: VillageLandscape = view.landscape as VillageLandscape
    private val arena: VillageArena
        get() = village.arena

    fun offsetFor(actor: Actor): Float {
        // Any other actor throws IllegalStateException.
        return when (actor) {
            arena.grandpa -> offsets.getValue(Villager.GRANDPA)
            arena.grandma -> offsets.getValue(Villager.GRANDMA)
            else -> error("Unexpected actor")
        }
    }

    companion object {
        val offsets = mapOf(
            Villager.GRANDPA to -40F,
            Villager.GRANDMA to 33F,
        )
    }
}
