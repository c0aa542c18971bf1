/*
 * Plays snow angels with grandpa and grandma side by side at navigation node 54. Each actor
 * reaches the node through its own part, RightSnowAngels for grandpa and LeftSnowAngels for
 * grandma. Grandpa's script joins the interaction once grandma has arrived. onScript and
 * onBuildTurn share thinkCount so the actors take turns, and each turn plays start, idle or end by
 * stepIndex. Grandpa's side also drives the separate SnowAngelsProp sprite, showing it at step 0
 * and dissolving it after the end animation.
 */
package yo.nativeland.village.interactions

import rs.core.DirectionUtil
import rs.core.ScreenMetrics
import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.BarrierCommand
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.nativeland.village.GoHouseObstacle
import yo.nativeland.village.commands.ExitCommand
import yo.nativeland.village.grandma.Grandma
import yo.nativeland.village.grandma.GrandmaBase
import yo.nativeland.village.grandpa.Grandpa
import yo.nativeland.village.grandpa.GrandpaBaseScene
import yo.nativeland.village.grandpa.SnowAngelsProp
import yo.nativeland.village.human.GoTargetHumanCommand

class SnowAngelsInteraction(val grandpa: Grandpa, private val grandma: Grandma) : BaseInteraction(grandpa, grandma) {
    private var height = 0f
    val animationName = "snow_angels"

    override fun getKey() = animationName

    override fun setUp() = reset()

    override fun GrandpaPart(): ArenaObstacle = RightSnowAngels()

    override fun GrandmaPart(): ArenaObstacle = LeftSnowAngels()

    val grandpaSprite: SnowAngelsProp
        get() = grandpa.jumpPart

    private val angelsNode = 54

    private var direction = 1

    /**
     * Each setup allows one idle step and rolls one facing. That facing is shared by both actors,
     * the parts' step and, reversed, the prop.
     */
    fun reset() {
        maxIdleStep = 1
        direction = DirectionUtil.randomDirection()
    }

    override fun onStop() {
        if (isActive()) {
            grandpaSprite.isVisible = false
        }
    }

    /**
     * Faces both actors the rolled way and resets the prop onto node 54's position.
     */
    override fun onStart() {
        grandpa.setDirection(direction)
        grandma.setDirection(direction)
        grandpaSprite.stopScriptAndReset()
        grandpaSprite.setPseudoZ(1220f)
        grandpaSprite.setWorldPositionXZ(world.navigation.getNode(angelsNode).position)
    }

    override fun onScript(actor: ScriptArenaActor) {
        require(actor is GrandpaBaseScene)

        // Grandpa acts on odd turns, grandma on even ones
        if (thinkCount % 2 == 0) {
            return
        }
        // Incrementing hands the next turn to grandma. From an even count she acts and makes it
        // odd, then grandpa acts and makes it even again.
        thinkCount++
        if (stepIndex == 0) {
            actor.addCommand(BarrierCommand())
            actor.playAnimation("snow_angels/start")
            // Any script still running on the prop is cancelled before the new one shows the prop,
            // facing opposite to the actors.
            val script = grandpaSprite.script
            script?.cancel()

            val scriptActor = object : ScriptArenaActor("snow_angels") {

                override fun onStart() {
                    grandpaSprite.isVisible = true
                    grandpaSprite.setDirection(DirectionUtil.opposite(direction))
                    playAnimation("start")
                }
            }
            grandpaSprite.runScript(scriptActor)
        } else if (stepIndex in 1..this.maxIdleStep) {
            actor.addCommand(BarrierCommand())
            actor.playAnimation("snow_angels/idle")
        } else {
            actor.addCommand(BarrierCommand())
            actor.playAnimation("snow_angels/end")
            // After the end animation the prop replays "start" with a fade-out scaled by screen
            // density, 0.1 at scale 2, and is removed when done. Then grandpa's state is cleared
            // and his AI handed back.
            actor.enqueueCallback {
                val scriptActor = object : ScriptArenaActor("snow_angels_dissolve") {

                    override fun onStart() {
                        val cmd = PlayCommand("start")
                        cmd.fadeOutTime = 0.05f * ScreenMetrics.scale()
                        cmd.removeWhenFinished = true
                        addCommand(cmd)
                    }
                }
                grandpaSprite.runScript(scriptActor)
                actor.arenaActor.clearState()
                actor.extractAI()
            }
        }
    }

    /**
     * Grandma's turns, taken on even counts, with the same step phases as onScript but without the
     * prop work.
     */
    override fun onBuildTurn(actor: ScriptArenaActor) {
        require(actor is GrandmaBase)

        if (thinkCount % 2 != 0) {
            return
        }
        thinkCount++
        if (stepIndex == 0) {
            actor.addCommand(BarrierCommand())
            actor.playAnimation("snow_angels/start")
        } else if (stepIndex in 1..this.maxIdleStep) {
            actor.addCommand(BarrierCommand())
            actor.playAnimation("snow_angels/idle")
        } else {
            actor.addCommand(BarrierCommand())
            actor.playAnimation("snow_angels/end")
            actor.enqueueCallback {
                actor.arenaActor.clearState()
                actor.extractAI()
            }
        }
    }

    private var maxIdleStep = 1

    /**
     * Grandma's part at node 54. Its offset sits one unit above grandpa's, and both direction and
     * height are read once, when the part is built.
     */
    inner class LeftSnowAngels : ArenaObstacle(angelsNode) {

        init {
            offset = Vector2(0f, height + 1)
            step = direction
            isBlocking = true
        }

        override fun createScript(): ScriptRunnable {
            return object : GrandmaBase("grandma-snow-angels") {

                override fun isBaseAnimAllowed(baseAnim: String): Boolean {
                    return false
                }

                /**
                 * While grandpa is still going to the spot she loops idle/0. If either actor has
                 * dropped the activity, she walks to the house and exits.
                 */
                override fun onThink() {
                    if (spine.isActivityPending(animationName) && grandpa.isActivityPending(animationName)) {
                        if (grandpa.getGoingActivity() == animationName) {
                            playAnimationLoop("idle/0")
                        } else {
                            // Grandpa is in place: she waits until his joining hands her turns
                            // to the interaction.
                            addWait(100)
                        }
                    } else {
                        val target = GoHouseObstacle()
                        target.isBlocking = true
                        addTarget(GoTargetHumanCommand(target))
                        addCommand(ExitCommand())
                    }
                }

                override fun onStart() {
                    spine.enterGoingActivityIfPending()
                }
            }
        }
    }

// right snow angels -------------------------------------------------

    inner class RightSnowAngels : ArenaObstacle(angelsNode) {

        init {
            step = direction
            offset = Vector2(0f, height)
            isBlocking = true
        }

        override fun createScript(): ScriptRunnable {
            return object : GrandpaBaseScene("grandpa-snow-angels") {

                override fun isBaseAnimAllowed(baseAnim: String): Boolean {
                    return false
                }

                /**
                 * Mirrors grandma's think loop, except that once she has arrived he is the one who
                 * joins the interaction for both of them.
                 */
                override fun onThink() {
                    if (spine.isActivityPending(animationName) && grandma.isActivityPending(animationName)) {
                        if (grandma.getGoingActivity() == animationName) {
                            playAnimationLoop("idle/0")
                        } else {
                            // Grandma is in place. This is queued, so the interaction is attached
                            // only after commands already queued on this actor.
                            enqueueCallback { setInteraction(this@SnowAngelsInteraction) }
                        }
                    } else {
                        val target = GoHouseObstacle()
                        target.isBlocking = true
                        addTarget(GoTargetHumanCommand(target))
                        addCommand(ExitCommand())
                    }
                }

                override fun onStart() {
                    spine.enterGoingActivityIfPending()
                }
            }
        }
    }

    companion object
}
