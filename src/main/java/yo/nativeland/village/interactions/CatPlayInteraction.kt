/*
 * Runs a two-actor play between grandma and the cat by the tree. Each actor reaches its spot
 * through its own part, CatPlayRun for grandma and CatTreeSitter for the cat. Each part's script
 * waits until both actors have the play pending, then joins the interaction or leaves. Once
 * joined, onScript plans grandma's turns and onBuildTurn plans the cat's. Both read the same
 * stepIndex, maxSteps and the wantsFall and wantsCatch flags that advanceState rolls, so the two
 * actors show the same outcome for a step.
 */
package yo.nativeland.village.interactions

import kotlin.random.Random
import rs.core.DirectionUtil
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.BarrierCommand
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.GoHouseObstacle
import yo.nativeland.village.ExitTarget
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.animal.GoTargetAnimalScript
import yo.nativeland.village.animal.LevelAnimalTarget
import yo.nativeland.village.cat.Cat
import yo.nativeland.village.cat.CatScript
import yo.nativeland.village.cat.sit.SittingCat
import yo.nativeland.village.commands.ExitCommand
import yo.nativeland.village.commands.PoseCommand
import yo.nativeland.village.grandma.Grandma
import yo.nativeland.village.grandma.GrandmaBase
import yo.nativeland.village.human.GoTargetHumanCommand
import yo.nativeland.village.map.VillageLevel

class CatPlayInteraction(private val grandma: Grandma, private val cat: Cat) : BaseInteraction(grandma, cat) {
    private var wantsFall: Boolean = false
    /**
     * Once set to true it is never cleared here, so every later turn of both actors takes the
     * catch branch.
     */
    private var wantsCatch: Boolean = false
    val playName = "cat_play_grandma"

    override fun getKey() = playName

    override fun GrandmaPart(): ArenaObstacle = CatPlayRun()

    override fun CatPart(): ArenaObstacle = CatTreeSitter()

    /** The cat's part under the name the cat's wander script reads it by. */
    fun PlayTarget(): ArenaObstacle = CatPart()
    /**
     * Rolled once per interaction. Because nextInt excludes its upper bound, the play reaches the
     * end branch after 4 to 9 steps unless a catch comes first.
     */
    private val maxSteps = Random.nextInt(4, 10)

    /**
     * Queued behind the actor's pending commands, so the state is cleared and the AI handed back
     * only after the closing animation that was queued just before.
     */
    private fun scheduleEnd(actor: ScriptArenaActor) {
        actor.enqueueCallback {
            actor.arenaActor.clearState()
            actor.extractAI()
        }
    }

    // Each actor plays the animations named after its partner
    private fun getRemoteName(actor: SpineActor): String {
        return mapOf("grandma" to "cat/bow", "cat" to "grandma/bow").getValue(actor.requireName())
    }

    private val tree: VillageLevel
        get() = world.getVillageMap().levelOf(VillageLevel.Spot.TREE)

    /**
     * Ground point 100 to the left of node noTarget's x. The cat sits here, and after a catch it
     * is moved out from here; with the node at x 500 it is 400.
     */
    private val groundX: Float
        get() = world.navigation.getNode(noTarget).position.values[0] - 100f

    /**
     * Clears the mouth attachment in case the play stops before the catch's own callback clears
     * it.
     */
    override fun onStop() {
        cat.spineObject.setAttachment("mouth_slot", "")
    }

    /**
     * Branch order sets the priority: the start turn on step 0, then a catch, then the end at
     * maxSteps, then a fall. So with maxSteps 6 and wantsFall set on step 6, grandma plays end and
     * not fall. A fall picks one of its two animations with equal odds.
     */
    override fun onScript(actor: ScriptArenaActor) {
        val grandmaActor = actor as? GrandmaBase ?: throw IllegalArgumentException("Failed requirement.")
        val remoteName = getRemoteName(grandmaActor.arenaActor)
        thinkCount++
        if (stepIndex == 0) {
            grandmaActor.playAnimation("$remoteName/start")
        } else if (wantsCatch) {
            grandmaActor.addCommand(BarrierCommand())
            grandmaActor.playAnimationLoop("$remoteName/catch")
            scheduleEnd(grandmaActor)
        } else if (stepIndex >= maxSteps) {
            grandmaActor.addCommand(BarrierCommand())
            grandmaActor.playAnimationLoop("$remoteName/end")
            scheduleEnd(grandmaActor)
        } else if (wantsFall) {
            grandmaActor.addCommand(BarrierCommand())
            grandmaActor.playAnimationLoop("$remoteName/" + (if (Random.nextFloat() < 0.5f) "fall" else "fall_laugh"))
        } else {
            grandmaActor.addCommand(BarrierCommand())
            grandmaActor.playAnimationLoop("$remoteName/default")
        }
    }

    override fun onBuildTurn(actor: ScriptArenaActor) {
        val catActor = actor as? CatScript ?: throw IllegalArgumentException("Failed requirement.")
        val remoteName = getRemoteName(catActor.arenaActor)

        thinkCount++
        if (stepIndex == 0) {
            catActor.playPose(AnimalPose.STAND)
            catActor.playAnimation("$remoteName/start")
        } else if (wantsCatch) {
            catActor.addCommand(BarrierCommand())
            catActor.playAnimation("$remoteName/catch")
            // After the catch animation the cat is turned round, stood up, placed 150 from groundX
            // on its new facing side and sent running to the exit holding the attachment. With
            // groundX 400 and a sign of -1, worldX becomes 250.
            catActor.enqueueCallback {
                cat.animNames[0] = ""
                cat.setDirection(DirectionUtil.opposite(cat.direction))
                cat.setPose(AnimalPose.STAND)
                cat.worldX = groundX + DirectionUtil.sign(cat.direction) * 150f
                cat.spineObject.setAttachment("mouth_slot", "knite_1")
                val target = GoTargetAnimalScript(ExitTarget()).apply {
                    setPendingAnimation("run")
                }
                catActor.addTarget(target)
                catActor.enqueueCallback {
                    cat.spineObject.setAttachment("mouth_slot", "")
                }
            }
            catActor.addCommand(ExitCommand())
            scheduleEnd(catActor)
        } else if (stepIndex >= maxSteps) {
            catActor.addCommand(BarrierCommand())
            catActor.playAnimation("$remoteName/end")
            scheduleEnd(catActor)
        } else if (wantsFall) {
            catActor.addCommand(BarrierCommand())
            catActor.playAnimation("$remoteName/fall")
        } else {
            catActor.addCommand(BarrierCommand())
            catActor.playAnimation("$remoteName/default")
        }
    }

    /**
     * After step 3 a catch has a 10% chance on each call. When no catch is rolled, wantsFall is
     * rerolled at 20%, so a fall lasts one step unless it is rolled again.
     */
    override fun advanceState() {
        if (stepIndex > 3 && Random.nextFloat() < 0.1f) {
            wantsCatch = true
        } else {
            wantsFall = Random.nextFloat() < 0.2f
        }
    }

    inner class CatPlayRun : ArenaObstacle() {

        init {
            targetId = noTarget
            depth = 0f
            // Height of the tree level above the node, plus one. With baseY 500 and the node at y
            // 300, bottomY is 201.
            bottomY = tree.baseY - this@CatPlayInteraction.world.navigation.getNode(noTarget).position.values[1] + 1
            step = 1
            isBlocking = true
        }

        override fun createScript(): ScriptRunnable {
            return object : GrandmaBase("goCatPlay") {

                override fun isBaseAnimAllowed(baseAnim: String): Boolean {
                    return false
                }

                /**
                 * While both actors have the play pending, she holds her pose in 100 waits if the
                 * cat is still on its way. Otherwise she awaits the cat's current script and then
                 * joins the interaction. If either actor has dropped the play, she goes back to
                 * the house and exits.
                 */
                override fun onThink() {
                    // grandma here is the script's own actor, not the interaction's property
                    if (grandma.isActivityPending(playName) && cat.isActivityPending(playName)) {
                        if (cat.getGoingActivity() == playName) {
                            addCommand(PoseCommand(spine.targetPose()))
                            addWait(100)
                        } else {
                            addTarget(ScriptRunnable.Await(cat.getCurrentScript()))
                            enqueueCallback { setInteraction(this@CatPlayInteraction) }
                        }
                    } else {
                        playAnimationLoop("idle/45")

                        val target = GoHouseObstacle()
                        target.isBlocking = true
                        addTarget(GoTargetHumanCommand(target))
                        addCommand(ExitCommand())
                    }
                }

                override fun onStart() {
                    grandma.enterGoingActivityIfPending()
                }
            }
        }
    }

    inner class CatTreeSitter : LevelAnimalTarget(VillageLevel.Spot.TREE) {

        init {
            targetX = groundX
            targetY = this@CatPlayInteraction.world.getVillageMap().levelOf(levelId).baseY
            step = 2
            isBlocking = true
            isAllowed = true
        }

        override fun createScript(): CatScript {
            return object : CatScript("CatPlay") {
                override fun onStop() {
                    cat.finishActivity()
                }

                /**
                 * Without flag 1, and before grandma has taken up the play, the cat runs a
                 * SittingCat script in the meantime. If either actor drops the play, the cat walks
                 * off.
                 */
                override fun onThink() {
                    if (grandma.isActivityPending(playName) && cat.isActivityPending(playName)) {
                        if (grandma.getActivity() != playName && !hasFlag(1)) {
                            val script = SittingCat()
                            attachScript(script)
                        } else {
                            // Sent by the scene (flag 1), it waits where it is until grandma's
                            // joining hands its turns to the play.
                            addWait(100)
                        }
                    } else {
                        stopCatPlay()
                    }
                }

                override fun onStart() {
                    cat.enterGoingActivityIfPending()
                }
            }
        }
    }

    /** The cat leaves the play: it walks off the scene and its part ends. */
    private fun CatScript.stopCatPlay() {
        enqueueScript(GoTargetAnimalScript(ExitTarget()))
        addCommand(ExitCommand())
    }

    companion object {
        /**
         * Navigation node id used as grandma's targetId and as the reference point for groundX and
         * bottomY.
         */
        private val noTarget = 0
    }
}
