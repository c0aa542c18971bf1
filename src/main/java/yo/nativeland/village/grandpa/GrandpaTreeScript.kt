package yo.nativeland.village.grandpa

import yo.lib.mp.gl.landscape.arena.AnimationProvider
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand

/**
 * Grandpa at the apple tree: in winter he kicks it and the snow falls; in the warm seasons he
 * shakes it for apples, once in a while with all his might. The tree plays the same move; "tree_shake" is set while
 * it does (the cat on the tree hears it).
 */
class GrandpaTreeScript : GrandpaBaseScene("grandpa_tree") {
    override fun initScene() {
        goTo(TREE_NODE)
        if (season == WINTER) {
            addCommand(TreeCommand("kick_winter_tree"))
            return
        }
        if (random.nextFloat() < 0.3f) addCommand(TreeCommand("kick_tree"))
        addCommand(TreeCommand(if (random.nextFloat() < 0.1f) "shake_apple_tree_mega" else "shake_apple_tree"))
    }

    /** Plays "tree/[move]" on grandpa and [move] on the tree. */
    private inner class TreeCommand(private val move: String) : PlayBlendedCommand("tree/$move") {
        override fun start() {
            super.start()
            village().tree.tree.setAnimation(move)
            animationProvider.post(AnimationProvider.Event("tree_shake", this@GrandpaTreeScript, isSticky = true))
        }
    }

    override fun onExit() {
        animationProvider.removeSticky("tree_shake")
    }

    companion object {
        private const val TREE_NODE = 8
    }
}
