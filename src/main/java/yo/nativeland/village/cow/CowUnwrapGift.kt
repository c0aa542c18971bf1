/*
 * Non-cancelable activity in which the cow unwraps a gift: doStart removes and disposes of the
 * gift, then queues the opening animation, a finish-only walk and a delay.
 */
package yo.nativeland.village.cow

import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.moroz.Gift

class CowUnwrapGift(private val gift: Gift) : CowBase("cow_unwrap_gift") {
    init {
        setCancelable(false)
    }

    /**
     * Drop state that hands a gift to the cow; its factory creates the unwrap activity for the
     * same gift.
     */
    class UnwrapGiftState(private val cow: Cow, gift: Gift) : Gift.GiftDrop(gift) {
        init {
            // Variant 3 shifts the drop point against the gift's direction, by 959.5 scaled by
            // pixelScale.
            if (gift.variant == 3) {
                dropX = dropX + gift.directionSign * -959.5F * cow.pixelScale
            }
            setActivityFactory { createUnwrap(gift) }
        }

        private fun createUnwrap(gift: Gift): CowUnwrapGift {
            return CowUnwrapGift(gift)
        }
    }

    private fun finishUnwrap() {
        val go = CommandGo()
        go.setFinishOnly(true)
        addCommand(go)
        addDelay(15000L)
        complete()
    }

    override fun isUninterruptible(): Boolean {
        actor.setVisible(false)
        return true
    }

    override fun doStart() {
        village.giftController.removeGift(gift)
        gift.dispose()
        addCommand(PlayCommand("gift/open_gift"))
        finishUnwrap()
    }

    override fun doFinish() {

    }

    companion object {
    }
}
