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
    companion object {

    }
}
