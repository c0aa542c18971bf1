package yo.nativeland.village.grandpa

/** Grandpa dances a few steps in front of the house, glad of the fine day. */
class GrandpaDanceScript : GrandpaBaseScene("grandpa_dance") {
    override val isAvailable: Boolean
        get() = weather.isFine()

    override fun initScene() {
        goTo(YARD_NODE)
        repeat(random.nextInt(2, 4)) { addPlayBlended("dance/default") }
        addPlayBlended(Grandpa.getJoyAnimationList().random(random))
    }

    companion object {
        private const val YARD_NODE = 9
    }
}
