/*
 * Scripts the pig judging a skater. doStart places and shows the pig, walks it to a fixed target
 * and turns it to face front. It then queues sign callbacks, judge animations, a final move and a
 * stop. Each run randomly decides whether the score is correct and which signs appear. Near the
 * end clearSign moves the pig to the BENCH level, and doFinish puts back the default level and
 * resets the sign slot.
 */
package yo.nativeland.village.pig

import kotlin.random.Random
import rs.core.random.WeightedRandom
import rs.core.util.StringUtil
import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.nativeland.village.VillageLandscape
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.animal.AnimalScript
import yo.nativeland.village.animal.GoTargetAnimalScript
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.map.VillageLevel

class SkatesJudge: AnimalScript("pig_judge") {
    val pig: Pig
        get() = villageArena.pig

    companion object {
        private val actionNames = StringUtil.numbered("scene/skates_judge/action_", 6, 1)
        private val lowScoreSigns = WeightedRandom(arrayOf(
            0.5f to "2",
            0.5f to "3",
        ))

        private val otherSigns = WeightedRandom(arrayOf(
            0.1f to "heart",
            0.1f to "smile",
            0.1f to "troll",

            0.2f to "7",
            0.3f to "9",
            0.5f to "10",
        ))
    }

    private fun showFalseSign(s: String, script: ArenaCommand) {
        val spineObject = pig.spineObject2
        spineObject.setAttachment("sign", s)
    }

    private fun showSign(s: String, script: ArenaCommand) {
        val spineObject = pig.spineObject2
        spineObject.setAttachment("sign", s)
    }


    private fun clearSign(script: ArenaCommand) {
        val spineObject = pig.spineObject2
        spineObject.setAttachment("sign", "")
        pig.setWalkAnimation("run")
        val worldZ = pig.worldZ
        // worldZ is read before setLevel and written back after it, so the pig keeps its depth
        // across the level change.
        pig.setLevel(VillageLevel.Spot.BENCH)
        pig.worldZ = worldZ
    }

    override fun doFinish() {
        val spineObject = pig.spineObject2
        spineObject.setAttachment("sign", "")
        pig.setLevel(ArenaLevel.LevelId.defaultId)

    }

    override fun doStart() {
        if(!pig.isShown) pig.show()
        pig.direction = 2
        pig.pose = AnimalPose.STAND
        val point = Vector2(-250f, 1221f)
        pig.setWorldPositionXZ(point)
        val target = ArenaObstacle(250f, VillageLandscape.baseZ + 10f)
        target.isExactStop = true
        pig.setWalkAnimation("run")
        enqueueScript(GoTargetAnimalScript(target))
        playPose(AnimalPose.VERTICAL_FRONT)

        // 80% of runs are correct. Half of those (40% overall) first flash a low score sign that is
        // then replaced.
        val isCorrect = Random.nextFloat() < 0.8f
        val falseStart = isCorrect && Random.nextFloat() < 0.5f

        // Both signs are drawn on every run, even when only one is shown. otherSigns weighs "10"
        // highest at 0.5 and the three picture signs lowest at 0.1 each.
        val otherSign = otherSigns.pick()
        val lowScoreSign = lowScoreSigns.pick()

        // A good run shows a sign from otherSigns, a bad one from lowScoreSigns
        val correctSign = if (isCorrect) otherSign else lowScoreSign

        // The false start shows a sign from lowScoreSigns before the real sign.
        if (falseStart) {
            // Example: a correct run with a false start shows the picked low sign ("2" or "3")
            // during start_false, then shows its otherSigns pick from start onward.
            enqueueCallback { showFalseSign(lowScoreSign, it) }
            enqueueAnimation("scene/skates_judge/start_false")
        }


        enqueueCallback { showSign(correctSign, it) }
        enqueueAnimation("scene/skates_judge/start")
        // A correct run plays one of the numbered action animations at random; an incorrect one
        // always plays action_bad.
        enqueueAnimation(
            if (isCorrect)
                actionNames.random(Random)
            else
                "scene/skates_judge/action_bad")
        enqueueAnimation("scene/skates_judge/end")
        enqueueCallback { clearSign(it) }
        val go =CommandGo()
        go.finishOnly = true
        go.withStop = true
        enqueueCommand(go)
        enqueueStop()
    }
}
