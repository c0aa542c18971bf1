/*
 * Runs as a script on a prepared Gift. It puts the gift at the landing x on the above-road spot,
 * plays the drop animation twice with a matching sound, then marks the gift waiting for unwrap,
 * registers it and stops. onStop disposes the gift whenever the registry does not hold it.
 */
package yo.nativeland.village.moroz

import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.nativeland.village.VillageArena
import yo.nativeland.village.human.HumanActor
import yo.nativeland.village.map.VillageLevel

class SantaGiftDrop(
    private val animDrop: String,
    private val landingPos: Vector2
) : ScriptArenaActor("gift_santa_drop") {

    override fun onStop() {
        if (!villageArena.giftRegistry.containsGift(gift)) {
            gift.dispose()
        }
    }

    override fun onInit() {
        gift.isVisible = true
        gift.worldX = landingPos.x
        gift.levelSpot = VillageLevel.Spot.ABOVE_ROAD
        gift.state = Gift.GiftState.DROPPING
        val command = PlayCommand(animDrop)
        command.setSound(villageArena.getSound(getDropSound(animDrop)))
        command.repeat = 2f
        addCommand(command)
        enqueueCallback {
            gift.state = Gift.GiftState.WAITING_FOR_UNWRAP
            villageArena.giftRegistry.addGift(gift)
            stop()
        }
    }

    val villageArena: VillageArena get() = actorState as VillageArena
    val gift: Gift get() = actor as Gift

    /**
     * Hard drops use the snow sound. Magic drops use a random human sound name with .ogg appended.
     * Any other name throws IllegalStateException through error().
     */
    fun getDropSound(animName: String): String {
        return when (animName) {
            "gift_santa_hard" -> "village/snow_drop.ogg"
            "gift_santa_magic" -> "${HumanActor.getSoundNames().random()}.ogg"
            else -> error("Unexpected animName=$animName")
        }
    }
}
