package yo.nativeland.village.dog

import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.Interaction
import yo.nativeland.village.VillageArena
import yo.nativeland.village.map.VillageLevel.Spot
import yo.nativeland.village.moroz.GiftRegistry
import yo.nativeland.village.ufo.UfoActor

/** The levels the dog walks on: where it may go, and the area it is in. */
class DogLevel(private val dog: Dog) {
    /** An area of the village: one level spot. */
    class Area(private val spot: Spot) {
        fun spot(): Spot = spot
    }

    /** The spots the dog takes a sausage to. */
    fun locations(): List<Spot> = LOCATIONS

    fun currentArea(): Area = Area(dog.spot)

    companion object {
        private val LOCATIONS = listOf(Spot.ABOVE_ROAD, Spot.TREE, Spot.BACKYARD, Spot.BENCH)
    }
}

/** The village as the dog's scripts see it: the UFO, grandpa's interaction, the gifts. */
class DogVillage(val arena: VillageArena) {
    fun ufoActor(): UfoActor = arena.ufo

    fun interactionController(): DogVillage = this

    /** The interaction grandpa leads now (the stick game the dog joins), if any. */
    fun currentInteraction(): Interaction? = arena.grandpa.getInteraction()

    /** In the open: not inside a host (kennel, house). */
    fun isOutside(actor: ArenaActor): Boolean = actor.hostId == null

    fun morozController(): GiftRegistry = arena.giftRegistry
}
