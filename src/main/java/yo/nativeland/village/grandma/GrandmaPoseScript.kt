package yo.nativeland.village.grandma

import rs.lib.mp.math.Vector2
import yo.nativeland.village.Villager
import yo.nativeland.village.controllers.ActorOffsetController

/**
 * Grandma poses on the bench for grandpa's Mona Lisa ("mona": grandpa paints her with
 * GrandpaArtistScript). Flag 1 places her at her bench place (node 34) at once; flag 2 lets her sit
 * down with "bench/start" first. She poses, reacts to the picture, gets up and the script ends.
 */
class GrandmaPoseScript : GrandmaBase("grandma_pose") {

    override fun initScene() {
        if (hasFlag(1)) {
            moveToNodeOffset(34, Vector2(ActorOffsetController.offsets.getValue(Villager.GRANDMA), 0f))
        }
        direction2 = 1
        if (hasFlag(2)) {
            playAnimation("bench/start")
        }
        playAnimation("monalisa/start")
        for (i in 0 until IDLE_LOOPS) {
            playAnimation("monalisa/idle")
        }
        playAnimation("monalisa/reaction")
        playAnimation("bench/end")
        enqueueStop()
    }

    companion object {
        /** How many times the idle pose loops while grandpa paints. */
        const val IDLE_LOOPS = 6
    }
}
