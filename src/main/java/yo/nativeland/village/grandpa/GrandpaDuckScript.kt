package yo.nativeland.village.grandpa

/** Grandpa goes to the pond and quacks at the ducks. */
class GrandpaDuckScript : GrandpaBaseScene("grandpa_duck") {
    override val isAvailable: Boolean
        get() = season != WINTER

    override fun initScene() {
        goTo(POND_NODE)
        repeat(random.nextInt(1, 3)) { addPlayBlended("duck/krya_krya") }
    }

    companion object {
        private const val POND_NODE = 40
    }
}
