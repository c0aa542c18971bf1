package yo.nativeland.village.grandpa

/**
 * Grandpa picks in the garden: variant 0 apples from the tree, variant 1 berries from the bushes
 * in the backyard.
 */
class GrandpaPickScript(private val variant: Int) : GrandpaBaseScene("grandpa_pick") {
    override val isAvailable: Boolean
        get() = season == SUMMER || season == AUTUMN

    override fun initScene() {
        val kind = if (variant == 0) "apple" else "berry"
        goTo(if (variant == 0) TREE_NODE else GARDEN_NODE)
        repeat(random.nextInt(2, 5)) { addPlayBlended("pick/$kind") }
        addPlayBlended("pick/end")
    }

    companion object {
        private const val TREE_NODE = 8
        private const val GARDEN_NODE = 23
    }
}
