/*
 * Walks grandma beside a gift, removes and disposes of the gift, plays the gift opening animation
 * with sounds tied to its events, then waits one second and stops. GiftUnwrapTarget is the gift
 * drop target whose command builds this script.
 */
package yo.nativeland.village.grandma

import rs.core.util.NameUtil
import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.lib.mp.gl.landscape.context.Region
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.moroz.Gift

class UnwrapGiftScript(private val gift: Gift) : GrandmaBase("grandma_unwrap_gift") {

    override fun isNavigationRequired(baseAnim: String): Boolean {
        return false
    }

    override fun onStart() {
        // The stand point is 25.3 * sizeFactor opposite the gift's direction sign and 1 further in
        // z; for example, worldX 200, sign +1 and sizeFactor 1 give x 174.7.
        addCommand(CommandGo(Vector2(gift.worldX + gift.directionSign * -25.3f * grandma.sizeFactor, gift.worldZ + 1)))

        // Queued between the walk and the opening animation.
        enqueueCallback {
            village.giftManager.removeGift(gift)
            gift.dispose()
        }

        val unwrapCommand = PlayCommand("gift/open_phone")
        unwrapCommand.setOnAfterLoad { arenaActor.onAfterLoad() }
        unwrapCommand.setOnSound { name ->
            when (name) {
                "tap" -> {
                    stateMachine.playSound("village/feature_phone_tap")
                    // The long tone follows the tap after a delay of 500.
                    stateMachine.playSoundDelayed(
                        500,
                        "village/phone_long_tone")
                }
                "clap" -> {
                    stateMachine.playSound(
                        clapSounds.random())
                }
                "meow" -> {
                    stateMachine.playSound(
                        "village/meow_mi_1")
                }
                "hello" -> {
                    // The greeting clip depends on the landscape's region.
                    stateMachine.playSound(
                        if (landscape.context.region == Region.RUSSIA) "village/grandma_kisonka" else "village/grandma_hello_mi_1")
                }
            }
        }
        addCommand(unwrapCommand)

        addWait(1000)

        enqueueStop()
    }

    class GiftUnwrapTarget(private val grandma: Grandma, gift: Gift) : Gift.GiftDrop(gift) {
        init {
            if (gift.variant == 4) {
                // Variant 4 moves the target x by the same stand offset plus 100 more against the
                // direction sign; with sign +1 and sizeFactor 1, that is -125.3.
                x += gift.directionSign * -25.3f * grandma.sizeFactor
                x -= gift.directionSign * 100
            }
            commandLine = {
                UnwrapGiftScript(gift)
            }
        }
    }

    companion object {
        private val clapSounds = NameUtil.numberedNames("village/soft_clap_", 5, 1)
    }
}
