/*
 * Runs as a script on a Gift actor dropped by a Moroz. It queues the drop animation and a snow
 * sound, then a callback that marks the gift as waiting for unwrap, registers it, moves it onto
 * the above-road layer and stops the script. onStop disposes the gift only when the registry does
 * not hold it, as after a stop before the callback ran.
 */
package yo.nativeland.village.moroz

import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.PlayAnimationCommand
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.nativeland.village.VillageArena
import yo.nativeland.village.map.VillageLevel

class MorozGiftDrop(private val moroz: Moroz) : ScriptArenaActor("gift_moroz_drop") {

    override fun onStop() {
        if (!villageArena.giftRegistry.containsGift(gift)) {
            gift.dispose()
        }
    }

    override fun onInit() {
        gift.isVisible = true
        gift.state = Gift.GiftState.DROPPING
        addCommand(PlayAnimationCommand(gift.dropAnimationName()))
        val command = PlayCommand("gift_moroz")
        command.setSound(villageArena.getSound("village/snow_drop.ogg"))
        addCommand(command)
        enqueueCallback {
            gift.state = Gift.GiftState.WAITING_FOR_UNWRAP
            villageArena.giftRegistry.addGift(gift)

            val projector = view.projector
            // Shifts the gift by dropOffset, scaled by size and facing. With worldX 2000,
            // multiplier 1 and sign +1 this gives 2000 - 1432.5 = 567.5, which is then projected
            // at the Moroz's depth to get the screen x.
            val x = gift.worldX + dropOffset.x * gift.sizeMultiplier * gift.directionSign
            gift.levelSpot = giftLayer
            gift.setScreenX(projector.projectX(x, moroz.worldZ))
            // Sets the gift's z one unit below the z of the above-road line.
            gift.worldZ = level.getLine(gift.levelSpot).z - 1
            gift.showAnimation("idle")
            stop()
        }
    }

    private val villageArena get() = actorState as VillageArena
    private val gift get() = actor as Gift

    companion object {
        private val giftLayer = VillageLevel.Spot.ABOVE_ROAD
        private val dropOffset = Vector2(-1432.5f, -110f)
    }
}
