package yo.nativeland.village.horse

import rs.core.DirectionUtil
import yo.nativeland.village.commands.CommandGo

/**
 * The horse with its cart: it walks off along its level (flag 1: past the view's edge, leaving
 * the village; Grandpa follows the cart), then the script ends.
 */
class HorseActorScript : HorseActorBase("horse_cart") {
    private var subject: HorseActor? = null
    private var cart = false

    fun setSubject(horse: HorseActor) {
        subject = horse
    }

    fun attachCart() {
        cart = true
    }

    override fun onEnter() {
        val horse = subject ?: horse
        horse.isCartAttached = cart
        val sign = DirectionUtil.sign(horse.direction)
        val x = if (hasFlag(1)) {
            horse.findEdgeX(horse.direction) + sign * horse.exitMargin
        } else {
            val range = horse.level.walkRange
            (horse.worldX + sign * 300f).coerceIn(range.start, range.end)
        }
        add(CommandGo(x).also { it.withStop = true })
        enqueueFinish()
    }

    override fun doFinish() {
        (subject ?: horse).isCartAttached = false
        super.doFinish()
    }
}
