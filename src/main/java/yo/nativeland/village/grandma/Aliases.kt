package yo.nativeland.village.grandma

import yo.nativeland.village.moroz.Gift

/** The village's names for grandma's scripts. */
typealias GrandmaFigureSkateScript = ScriptGrandmaIceSkating
typealias GrandmaTestScene = ScriptGrandmaTest

/** The village's name for grandma's gift unwrapping target. */
object GiftUnwrapping {
    @Suppress("FunctionName")
    fun GrandmaTask(grandma: Grandma, gift: Gift) = UnwrapGiftScript.GiftUnwrapTarget(grandma, gift)
}
