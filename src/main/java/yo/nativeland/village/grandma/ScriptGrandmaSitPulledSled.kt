/*
 * Keeps grandma seated on a pulled sled, and each think now and then teases or waves before going
 * back to the default pose, which is the only blocked base animation.
 */
package yo.nativeland.village.grandma

import rs.core.random.RandomUtil

class ScriptGrandmaSitPulledSled : GrandmaBase("ScriptGrandmaSitPulledSled") {

    override fun isBaseAnimBlocked(baseAnim: String): Boolean {
        return baseAnim == "sled/default"
    }

    override fun onThink() {
        RandomUtil.pickWeighted(
            0.1f to {
                playAnimation("sled/tease")
                playAnimation("sled/default")
            },
            0.1f to {
                playAnimation("sled/hello")
                playAnimation("sled/default")
            },
            1f to { playAnimation("sled/default") }
        ).invoke()
    }

    override fun doFinish() {
        // Requires that there is no current movement before stopping, and throws otherwise.
        check(grandma.currentMovement() == null)
        grandma.stopMovement()
    }

    override fun doStart() {
        playAnimation("sled/default")
    }

    companion object {

    }
}
