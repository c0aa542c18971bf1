/*
 * Runs grandma's skating rounds on the ice. doStart dresses her as a skater, loads sounds, either
 * places her at node 18 or walks her there, and then queues the start animation. Each onThink
 * queues one random lap with its sound until skateCount reaches skateLimit. It then queues the
 * end, a walk to node 2, a clear and a callback that starts a new round. For example, with a limit
 * of 9, nine thinks add laps and the tenth queues the end of the round.
 */
package yo.nativeland.village.grandma

import kotlin.random.Random
import kotlin.random.nextInt
import rs.core.random.RandomUtil
import yo.lib.mp.gl.landscape.arena.NoOp
import yo.nativeland.village.commands.ClearCommand
import yo.nativeland.village.human.GoTargetHumanCommand
import yo.nativeland.village.human.NodeObstacle
import yo.nativeland.village.human.SkateSoundHelper
import yo.nativeland.village.pig.SkatesJudge

class ScriptGrandmaIceSkating : GrandmaBase("grandpa_ice_skating") {

    companion object {

        private val SKATING_ANIMATIONS = arrayOf("skates/skating", "skates/skating2", "skates/skating3")
    }

    /**
     * It counts as winter only when the landscape state is not empty and the season is "winter".
     */
    override fun isWinter(): Boolean {
        return !landscapeState().isEmpty() && currentSeason() == "winter"
    }

    val skaterHelper: SkateSoundHelper by lazy {
         SkateSoundHelper(landscapeArena())
    }

    private var skateCount = 0

    private var skateLimit = 0

    init {
        setPersistent(true)
    }

    override fun isBaseAnimBlocked(baseAnim: String): Boolean {
        return false
    }

    override fun onThink() {
        if (skateCount >= skateLimit) {
            // When no sled is spawned, half the time the sled gets a SkatesJudge script before she
            // leaves.
            if (!sled().isSpawned() && Random.nextFloat() < 0.5F) {
                sled().runScript(SkatesJudge())
            }
            enqueueCommand(SkateSoundHelper.SkateSoundCommand(skaterHelper, "skates/end"))
            enqueueWait(GoTargetHumanCommand(NodeObstacle(2)))
            enqueueCommand(ClearCommand())
            val list = queueSkating()
            enqueueCommand(list)
            enqueueCommand(NoOp())
            return
        }
        skateCount++
        val skateAnim = RandomUtil.pick(SKATING_ANIMATIONS)
        enqueueCommand(SkateSoundHelper.SkateSoundCommand(skaterHelper, skateAnim))
    }

    /** A new list of laps: the count starts again and the limit is drawn anew (8 to 10). */
    private fun queueSkating(): yo.lib.mp.gl.landscape.arena.command.ArenaCommand =
        yo.lib.mp.gl.landscape.arena.command.CallbackCommand {
            skateCount = 0
            skateLimit = Random.nextInt(8..10)
        }

    override fun doFinish() {
        skaterHelper.stopAll()
    }


    override fun doStart() {
        skaterHelper.loadSounds()
        // This is the first round's limit, and later rounds redraw it in queueSkating.
        skateLimit = Random.nextInt(8..10)
        grandma.setOutfit("skater")
        // Flag 1 places her directly at node 18 and then sets the flags to 2 instead of walking
        // there.
        if (hasFlag(1)) {
            placeAt(18)
            setFlags(2)
        } else {
            prepareToWalk()
            enqueueWait(GoTargetHumanCommand(NodeObstacle(18)))
        }
        enqueueCommand(SkateSoundHelper.SkateSoundCommand(skaterHelper, "skates/start"))
    }
}
