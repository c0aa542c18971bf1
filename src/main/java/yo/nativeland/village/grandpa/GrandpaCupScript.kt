package yo.nativeland.village.grandpa

/** Grandpa comes out of the house with a cup of tea, drinks it standing by the door and goes in. */
class GrandpaCupScript : GrandpaBaseScene("grandpa_cup") {
    override fun initScene() {
        goTo(DOOR_NODE)
        addPlayBlended("cup/start")
        repeat(random.nextInt(2, 4)) { addPlayBlended("cup/drink") }
        addPlayBlended("cup/end")
    }

    companion object {
        private const val DOOR_NODE = 2
    }
}
