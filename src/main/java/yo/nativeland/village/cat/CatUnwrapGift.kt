/*
 * Plays the cat opening a gift that holds a fish and running off with it. onStart plays the
 * scream, releases and disposes the gift, and queues the open animation, which plays the scream
 * again on its "cat_new/jump" event. startUnwrap then aims at the fish, attaches it to the cat's
 * mouth slot and runs. onStop detaches the fish again.
 */
package yo.nativeland.village.cat

import rs.lib.mp.sound.Sound
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.lib.mp.gl.landscape.arena.command.TargetPointCommand
import yo.nativeland.village.commands.SetModeCommand
import yo.nativeland.village.commands.WalkToCommand
import yo.nativeland.village.moroz.Gift

class CatUnwrapGift(private val gift: Gift) : CatScript("cat_unwrap_gift") {
    lateinit var soundScream: Sound

    class GiftUnwrapFactory(
        private val cat: Cat,
        gift: Gift
    ) : Gift.GiftDrop(gift) {
        private fun createUnwrapCommand(gift: Gift) = CatUnwrapGift(gift)
        init {
            // Only variant 0 moves the start X, by 131.7 pixel-scaled units against the gift's
            // direction sign.
            if (gift.variant == 0) {
                setStartX(getStartX() + gift.directionSign * -131.7f * cat.pixelScale)
            }
            setCommandFactory { createUnwrapCommand(gift) }
        }
    }

    init {
        // Once started, the script cannot be cancelled, so the fish is always detached in onStop.
        setCancellable(false)
    }

    private fun startUnwrap() {
        addCommand(TargetPointCommand(cat.fish.getWorldPositionOrNull()))
        // The fish is hidden, set to its run animation and added to the root before it is
        // attached. The scale ratio fish.scale / cat.scale keeps the fish's own size inside the
        // cat's scaled skeleton.
        enqueueCallback {
            val fish = cat.fish
            fish.skeleton.setPlaying(true)
            fish.setVisible(false)
            fish.setSkinAnimation("run", true)
            villageArena.getRoot().addChild(fish)

            cat.skeleton.attachActorToSlot("mouth_slot", "mouth_slot", 0f, cat.fish.scale/ cat.scale, -50f, 0f, 0f, 0f, 0f, 0f, true, cat.fish)
            addCommand(WalkToCommand.forDirection(2))

            addCommand(SetModeCommand("run"))

            // The finish-only walk runs the cat on. After a wait of 15000 the script stops.
            val c = WalkToCommand()
            c.setFinishOnly(true)
            addCommand(c)

            addWait(15000)

            enqueueStop()
        }
    }

    override fun isUninterruptible(): Boolean {
        getSkeleton().setVisible(false)
        return true
    }

    override fun onStart() {
        val s = villageArena.getSound("village/cat_scream.ogg")
        s.play()
        this.soundScream = s

        // The gift is released from the registry before it is disposed.
        villageArena.giftRegistry.release(gift)
        gift.dispose()

        addCommand(
            PlayCommand("gift/open_fish").apply {
            callback = { name ->
                if (name == "cat_new/jump") {
                    getSoundController().playSound(soundScream)
                }
            }
        })
        startUnwrap()
    }

    override fun onStop() {
        cat.skeleton.removeSkeletonFromSlot("mouth_slot")
        cat.fish.removeFromParent()
    }
}
