package yo.nativeland.village.grandma

import yo.nativeland.village.grandpa.CoffeeBreakBase

class ScriptGrandmaCoffee : CoffeeBreakBase("grandma_coffee") {
    /**
     * Single entry weighted 0.5. The getter builds a new array on every access.
     */
    override val choices: Array<Pair<Float, String>>
        get() {
            return arrayOf(
                0.5f to "coffee/idle"
            )
        }
    /** The coffee place: there is one (the bench by node 34), so index 0 only names it. */
    private var placeIndex = 0

    fun setTargetIndex(index: Int) {
        placeIndex = index
    }

    companion object {

    }
}
