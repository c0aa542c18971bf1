package yo.nativeland.village.grandpa

/** Grandpa flies a kite on the road: he lets it up, holds it a while and reels it in. */
class GrandpaKiteScript : GrandpaBaseScene("grandpa_kite") {
    override val isAvailable: Boolean
        get() = weather.isFine() && season != WINTER

    override fun initScene() {
        goTo(ROAD_NODE)
        addPlayBlended("kite/start")
        repeat(random.nextInt(3, 6)) { addPlayBlended("kite/idle") }
        addPlayBlended("kite/end")
    }

    companion object {
        private const val ROAD_NODE = 1
    }
}
