/*
 * Holds the gifts dropped in the village. It adds them to and removes them from the component's
 * container as the component attaches and detaches, and disposes them along with it. Lookups pair
 * an actor's name with a gift variant, so a named actor finds only a waiting gift of its own
 * variant.
 */
package yo.nativeland.village.moroz

import java.util.ArrayList
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.core.LandscapeComponent

class GiftRegistry : LandscapeComponent() {

    companion object {

        /**
         * Maps each actor name to its gift variant; names that are not listed have no gift.
         */
        private val giftVariants = mapOf(
            "grandma" to 4,
            "grandpa" to 5,
            "dog" to 1,
            "cat" to 0,
            "cow" to 3,
        )
    }

    private val gifts = ArrayList<Gift>()

    override fun doAttach() {
        gifts.forEach { gift ->
            container.addChild(gift)
        }
    }

    override fun doDetach() {
        gifts.forEach { gift ->
            gift.removeFromParent()
        }
    }

    override fun doDispose() {
        disposeGifts()
    }

    fun addGift(gift: Gift) {
        gifts.add(gift)
    }

    fun disposeGifts() {
        gifts.forEach { gift ->
            gift.dispose()
        }
        gifts.clear()
    }

    fun findGiftFor(name: String?): Gift? {
        // For example, "cow" gives 3, so the first waiting gift with variant 3 is returned. A null
        // or unknown name gives a null index and no gift.
        val index = giftVariants[name]
        for (gift in gifts) {
            if (!gift.isWaitingForUnwrap) {
                continue
            }

            if (index != null && gift.variant == index) {
                if (gift.variant == 5 || gift.variant == 4 || gift.variant == 0 || gift.variant == 1 || gift.variant == 3) {
                    return gift
                }
            }
        }

        return null
    }

    fun giftVariantOf(actor: ArenaActor): Int {
        // -1 marks an actor that has no variant.
        return giftVariants[actor.name] ?: -1
    }

    fun hasActiveGift(): Boolean {
        // True while any gift is dropping or waiting; Ded halves its next delay when this is
        // false.
        return gifts.firstOrNull { it.state == Gift.GiftState.DROPPING || it.state == Gift.GiftState.WAITING_FOR_UNWRAP } != null
    }

    fun containsGift(gift: Gift): Boolean {
        return gifts.contains(gift)
    }

    fun removeGift(gift: Gift) {
        gifts.remove(gift)
    }

    // Names the callers use for the members above.
    fun findGift(name: String?): Gift? = findGiftFor(name)
    fun findRequest(name: String?): Gift? = findGiftFor(name)
    fun remove(gift: Gift) = removeGift(gift)
    fun release(gift: Gift) = removeGift(gift)
}
