/*
 * Runs the bench knitting scene. The actor is placed at node 34, plays the bench start and is
 * bound with getHouse() in a KnittingInteraction. Each update first keeps both actors in the
 * interaction's current animation folder. Only once the interaction reaches FINISH does it count
 * default knitting loops. After more than maxStitches loops it plays one of two endings, sends the
 * actor home through a GoHouseObstacle and exits.
 */
package yo.nativeland.village.grandpa

import kotlin.random.Random
import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.nativeland.village.GoHouseObstacle
import yo.nativeland.village.Villager
import yo.nativeland.village.VillageArena
import yo.nativeland.village.cat.Cat
import yo.nativeland.village.commands.ExitCommand
import yo.nativeland.village.controllers.ActorOffsetController
import yo.nativeland.village.grandma.GrandmaBase
import yo.nativeland.village.human.GoTargetHumanCommand
import yo.nativeland.village.interactions.KnittingInteraction

/**
 * Grandma knitting on the bench, with the cat joining the knitting interaction.
 */
class GrandpaKnitScene : GrandmaBase("grandma_knit") {

    private var stitchCounter = 0
    private lateinit var knitInteraction: KnittingInteraction
    private var maxStitches = 10
    /**
     * Picked once per scene instance, so each run has an even chance of the fatality ending.
     */
    private var fatalEnding = Random.nextDouble() < 0.5

    private fun getHouse(): Cat = stage().cat

    override fun isBaseAnimBlocked(baseAnim: String): Boolean = false

    override fun initScene() {
        grandma.stopMoving()
        // Grandma sits at her place on the bench (node 34, the KnitActor's place).
        moveToNodeOffset(34, Vector2(ActorOffsetController.offsets.getValue(Villager.GRANDMA), 0f))
        setDirection2(1)
        // Flag 1 skips the sit-down animations, leaving only the position, direction and
        // interaction setup.
        if (!hasFlag(1)) {
            playAnimation("bench/start")
            playAnimation("bench/knitting/start")
        }
        knitInteraction = KnittingInteraction(grandma, getHouse())
        grandma.setInteraction(knitInteraction)
    }

    override fun updateScene() {
        if (knitInteraction.mode != KnittingInteraction.KnittingMode.FINISH) {
            val animFolder = knitInteraction.animFolder
            if (!getHouse().hasAnimFolder(animFolder)) {
                getHouse().joinAnimFolder(animFolder)
            }
            // Throws IllegalStateException if grandma is not already in the folder the interaction
            // names.
            check(grandma.currentAnimFolder() == animFolder)
            if (getHouse().currentAnimFolder() == animFolder) {
                setInteraction(knitInteraction)
                return
            }
        }
        playAnimation("bench/knitting/default")
        stitchCounter++
        if (stitchCounter > maxStitches) {
            playEnding()
        }
    }

    private fun playEnding() {
        val ending = if (fatalEnding) "bench/knitting/fatality" else "bench/knitting/end"
        playAnimation(ending)
        playAnimation("bench/end")

        val runner: ArenaObstacle = GoHouseObstacle()
        runner.setActive(true)
        runCommand(GoTargetHumanCommand(runner))
        addCommand(ExitCommand())
    }

    /**
     * Obstacle that starts [GrandpaKnitScene].
     */
    class KnitActor : ArenaObstacle() {
        init {
            setTrack(34)
            setPositionX(ActorOffsetController.offsets.getValue(Villager.GRANDMA).toFloat())
            setWidth(65f)
            setActive(true)
        }

        /**
         * Each time the obstacle starts its script, it builds a fresh scene with its own stitch
         * count and ending choice.
         */
        override fun createScript(): ScriptRunnable = GrandpaKnitScene()
    }

    companion object
}
