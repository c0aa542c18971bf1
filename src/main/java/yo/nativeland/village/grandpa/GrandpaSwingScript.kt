/*
 * Grandpa's swing scene, offered only in fine weather outside winter: a start animation at the
 * tree node, several swings, then an end animation.
 */
package yo.nativeland.village.grandpa

/** Grandpa swings on the swing under the tree. */
class GrandpaSwingScript : GrandpaBaseScene("grandpa_swing") {
    override val isAvailable: Boolean
        get() = weather.isFine() && season != WINTER

    override fun initScene() {
        goTo(TREE_NODE)
        addPlayBlended("swing/start")
        // The upper bound of nextInt is exclusive, so grandpa swings 3 to 6 times.
        repeat(random.nextInt(3, 7)) { addPlayBlended("swing/default") }
        addPlayBlended("swing/end")
    }

    companion object {
        private const val TREE_NODE = 8
    }
}
