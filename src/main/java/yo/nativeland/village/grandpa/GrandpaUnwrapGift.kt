/*
 * Walks the actor to a point beside a Gift, plays the jaw-opening animation with sounds keyed to
 * its events, then stops. When the scene finishes, the gift is removed from the container and
 * disposed. UnwrapGiftSetup attaches this scene to a gift drop.
 */
package yo.nativeland.village.grandpa

import rs.core.p
import rs.lib.mp.math.Vector2
import rs.lib.mp.sound.Sound
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.moroz.Gift

/**
 * Grandpa walks to a [Gift] and unwraps it.
 */
class GrandpaUnwrapGift(private val gift: Gift): GrandpaBaseScene("grandpa_unwrap_gift") {
    lateinit var soundYess: Sound

    override fun isBaseAnimBlocked(baseAnim: String): Boolean = false

    override fun initScene() {
        // preload sound
        soundYess = stage().soundManager.getSound("village/yess").also { it.load() }
        // walk to the gift
        addCommand(CommandGo(Vector2(gift.worldX + gift.directionSign * -27.1f * scaleSource().scale, gift.worldZ + 1f)))
        setOnFinish {
            stage().container.removeChild(gift)
            gift.dispose()
        }
        val animationName = "gift/open_jaw"
        // start gift unwrap sequence
        val openJaw: PlayBlendedCommand = PlayCommand(animationName)
        openJaw.setOnEvent { name -> playEventSound(name) }
        addCommand(openJaw)
        enqueueStop()
    }

    private fun playEventSound(name: String) {
        // Event names not listed here are ignored.
        when (name) {
            "yes" -> {
                p("yess")
                soundYess.play()
            }
            "star" -> {
                stateMachine.playSound("core/bike_bell-02")
            }
            "klats" -> {
                stateMachine.playSound("village/jaw_click.ogg")
            }
        }
    }

    class UnwrapGiftSetup(private val grandpa: Grandpa, gift: Gift): Gift.GiftDrop(gift) {

        init {
            if (gift.variant == 5) {
                // For variant 5 the target x moves 27.1*scale and then 100 more against
                // directionSign, which is 127.1 in all at sign 1 and scale 1.
                setTargetX(targetX() + (gift.directionSign * -27.1f * grandpa.scale))
                setTargetX(targetX() - gift.directionSign * 100)
            }
            setScriptFactory {
                GrandpaUnwrapGift(gift)
            }
        }
    }

    companion object
}
