package yo.nativeland.village.grandpa

/**
 * Grandpa digs in the backyard: he walks to the garden bed, digs a hole and throws the spade
 * out, or now and then throws out a treasure he has dug up.
 */
class GrandpaSpadeScript : GrandpaBaseScene("grandpa_spade") {
    override val isAvailable: Boolean
        get() = weather.isFine() && season != WINTER

    override fun initScene() {
        goTo(GARDEN_NODE)
        addPlayBlended("diging/dig")
        addPlayBlended("diging/dig_hole")
        addPlayBlended("diging/hole_shovel")
        addPlayBlended(if (random.nextFloat() < 0.3f) "diging/throw_out_treasure" else "diging/throw_out_shovel")
    }

    companion object {
        private const val GARDEN_NODE = 23
    }
}
