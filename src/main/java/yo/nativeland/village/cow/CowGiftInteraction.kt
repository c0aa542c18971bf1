package yo.nativeland.village.cow

import yo.nativeland.village.moroz.Gift

/** CowWander's name for the cow's gift drop ([CowUnwrapGift.UnwrapGiftState]). */
object CowGiftInteraction {
    fun CowIceSkatingGift(cow: Cow, gift: Gift) = CowUnwrapGift.UnwrapGiftState(cow, gift)
}
