/*
 * Runs a two-actor snowball fight between the grandpa and grandma scripts. setUp randomly picks a
 * variant and a map spot, and these decide which navigation node both actors use and which way
 * each faces. Grandpa's script registers the interaction, and the two actors then take alternating
 * turns through the parity of the shared count. In phase 0 the actors get into position. After
 * that, each turn plays one actor's half of the current animation pair, and advanceScript moves
 * through the stage tables until they run out, when both actors exit along a route chosen by
 * reverse.
 */
package yo.nativeland.village.interactions

import kotlin.random.Random
import rs.core.DirectionUtil
import rs.core.random.WeightedRandom
import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable
import rs.lib.mp.sound.Sound
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.BarrierCommand
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.nativeland.village.GoHouseObstacle
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.commands.ExitCommand
import yo.nativeland.village.commands.SetModeCommand
import yo.nativeland.village.commands.WaitForTargetCommand
import yo.nativeland.village.grandma.Grandma
import yo.nativeland.village.grandma.GrandmaBase
import yo.nativeland.village.grandpa.Grandpa
import yo.nativeland.village.grandpa.GrandpaBaseScene
import yo.nativeland.village.human.GoTargetHumanCommand
import yo.nativeland.village.map.VillageLevel

class SnowballInteraction(private val grandpa: Grandpa, private val grandma: Grandma) : BaseInteraction(grandpa, grandma) {

    /**
     * Serves as the interaction key and as the animation name that both scripts check on the human
     * and partner actors.
     */
    val tag = "snowball"

    override fun getKey() = tag

    override fun setUp() = randomizeState()

    override fun GrandpaPart(): ArenaObstacle = GrandpaSnowballMove()

    override fun GrandmaPart(): ArenaObstacle = GrandmaSnowballMove()

    /**
     * Always 1 or 2 after randomizeState. It is used both as grandpa's facing direction and as the
     * selector inside spotRange.
     */
    var variant = 2
        private set

    private var spot = VillageLevel.Spot.ABOVE_ROAD

    /**
     * Rolled once at construction and never re-rolled by randomizeState. It picks stage 1 or 2
     * after stage 0 and which actor flips around and runs far on exit.
     */
    private val reverse = Random.nextDouble() < 0.5

    // Grandpa / grandma animation pairs for each stage
    private val stageAnimations = mapOf(
        0 to arrayOf(
            "play_snowballs/throw" to "play_snowballs/throw",
            "play_snowballs/defeat" to "play_snowballs/miss",
            "play_snowballs/miss2" to "play_snowballs/throw",
            "play_snowballs/miss" to "play_snowballs/throw",
            "play_snowballs/tease" to "play_snowballs/defeat"
        ),
        2 to arrayOf(
            "play_snowballs/throw" to "play_snowballs/throw",
            "play_snowballs/tease" to "play_snowballs/miss_fatality",
            "play_snowballs/throw2" to "play_snowballs/tease2",
            "play_snowballs/final2" to "play_snowballs/final2"
        ),
        1 to arrayOf(
            "play_snowballs/tease2" to "play_snowballs/throw",
            "play_snowballs/miss_fatality" to "play_snowballs/sad",
            "play_snowballs/throw" to "play_snowballs/throw",
            "play_snowballs/miss2" to "play_snowballs/throw",
            "play_snowballs/final" to "play_snowballs/final"
        )
    )

    /**
     * Index into currentAnimations. Both actors read the same index, so a pair's two halves play
     * on the same frame.
     */
    private var frameIndex = 0
    private var stage = 0
    /**
     * Null once every stage has played, which sends both turn handlers to their exit routines.
     */
    private var currentAnimations: Array<Pair<String, String>>? = stageAnimations[0]

    private fun setStage(s: Int) {
        // An early return keeps currentAnimations as they are; the caller resets frameIndex itself.
        if (stage == s) return
        stage = s
        currentAnimations = stageAnimations[stage]
    }

    fun randomizeState() {
        variant = if (Random.nextBoolean()) 1 else 2
        val items = arrayOf(
            .5f to VillageLevel.Spot.ABOVE_ROAD,
            .4f to VillageLevel.Spot.BENCH
        )
        // Only these two spots can come out of the roll, weighted .5 to .4, so the else branch of
        // spotRange is never reached from here.
        spot = WeightedRandom(items).next()
    }

    /**
     * Both sounds are loaded because SnowballAnimCommand picks either one depending on the
     * animation.
     */
    override fun loadSounds() {
        context().getSound("village/snowball_hit").load()
        context().getSound("village/snowball_hit_hard").load()
    }

    override fun onGrandpaTurn(s: ScriptArenaActor) {
        require(s is GrandpaBaseScene)
        // Grandpa acts only on odd counts and grandma only on even ones. Each handler increments
        // count, so their turns alternate.
        if (count % 2 == 0) return

        count++

        val grandpa = s.actor as Grandpa
        // Local copy so the nullable var can be smart-cast after the null check below.
        val currentAnimations = currentAnimations

        if (phase == 0) {
            // Takes only the node's x and keeps grandpa's own z, so he moves along his current
            // depth line.
            val spot = world.navigation.getNode(currentSpotRange).position
            val goTo = Vector2(spot.data[0], grandpa.worldZ)

            when {
                // With flag 1 set, grandpa is placed on the spot at once instead of walking there.
                s.hasFlag(1) -> {
                    grandpa.setWorldPositionXZ(goTo)
                }

                else -> {
                    // He turns away, walks to the spot, plays the invite and is then flipped back
                    // to his facing before the turn. The barrier is queued ahead of the walk.
                    s.addCommand(s.TurnCommand(DirectionUtil.flip(grandpa.direction)))
                    s.addCommand(BarrierCommand())
                    s.addCommand(CommandGo(goTo).also {
                        it.withStop = true
                        it.waitCycle = true
                    })
                    s.addCommand(SnowballAnimCommand("play_snowballs/invite"))
                    s.enqueueCallback { grandpa.direction = DirectionUtil.flip(grandpa.direction) }
                }
            }

            // Both branches end by waiting for the human actor's target before any stage animation
            // plays.
            s.addCommand(WaitForTargetCommand(s.humanActor.target))
            return
        }

        if (currentAnimations == null) {
            playGrandpaExit(); return
        }

        s.addCommand(BarrierCommand())
        // Destructuring takes the first component, grandpa's half of the pair.
        val (grandpaAnimation) = currentAnimations[frameIndex]
        s.addCommand(
            SnowballAnimCommand(grandpaAnimation)
        )
    }

    private fun playGrandpaExit() {
        val runner = grandpaArena()
        val grandpa = runner.actor as Grandpa

        // When reverse is false, grandpa turns around and runs off 800 units past his offset. When
        // it is true, he runs to x = dx*200 (an absolute x, not relative to his position), walks
        // and plays a shrug animation.
        if (!reverse) {
            // The direction is flipped right away, so the xOffset and dx in the CommandGo below
            // already use the new facing. The 55-unit shift is queued and happens later in order.
            grandpa.direction = DirectionUtil.flip(grandpa.direction)
            runner.enqueueCallback {
                grandpa.worldX += DirectionUtil.dx(grandpa.direction) * 55f
            }
            runner.addCommand(SetModeCommand("run"))
            runner.addCommand(CommandGo(Vector2(grandpa.xOffset(grandpa.direction) + DirectionUtil.dx(grandpa.direction) * 800f, runner.actor.worldZ)))
            runner.addCommand(ExitCommand())
        } else {
            runner.addCommand(SetModeCommand("run"))
            runner.addCommand(CommandGo(Vector2(DirectionUtil.dx(grandpa.direction) * 200f, grandpa.worldZ)))
            runner.addCommand(SetModeCommand("walk"))
            runner.playAnimation("reaction/nevermind")
        }

        // Queued after the exit moves: if grandma is still busy, her arena is stopped, then
        // grandpa's interaction is reset and the AI is extracted.
        runner.enqueueCallback {
            if (grandmaArena().arenaActor.isBusy) {
                grandmaArena().stop()
            }
            runner.arenaActor.resetInteraction()
            runner.extractAI()
        }
    }

    override fun onGrandmaTurn(s: ScriptArenaActor) {
        require(s is GrandmaBase)
        // Grandma's half of the parity scheme: she runs on even counts and leaves an odd count for
        // grandpa.
        if (count % 2 != 0) return
        count++

        if (phase == 0) {
            // Without flag 1 she loops throw and tease2 while grandpa positions himself. With it
            // she only waits 100.
            if (!s.hasFlag(1)) {
                s.addCommand(BarrierCommand())
                s.playAnimationLoop("play_snowballs/throw")
                s.playAnimationLoop("play_snowballs/tease2")
            } else {
                s.addWait(100L)
            }
            return
        }

        val currentAnimations = currentAnimations

        if (currentAnimations == null) {
            playGrandmaExit(); return
        }

        s.addCommand(BarrierCommand())
        // Destructuring takes the second component, grandma's half of the pair.
        val (_, grandmaAnimation) = currentAnimations[frameIndex]
        s.addCommand(
            SnowballAnimCommand(grandmaAnimation)
        )
    }

    private fun playGrandmaExit() {
        val runner = grandmaArena()
        val grandma = runner.actor as Grandma

        // Mirrors grandpa's exit. When reverse is false she runs only to her own offset. When it
        // is true she is the one who turns and runs 800 units beyond it.
        if (!reverse) {
            runner.addCommand(SetModeCommand("run"))
            runner.addCommand(CommandGo(Vector2(grandma.xOffset(grandma.direction), grandma.worldZ)))
            runner.addCommand(SetModeCommand("walk"))
            runner.enqueueCallback { runner.arenaActor.resetInteraction() }
            runner.addCommand(ExitCommand())
        } else {
            grandma.direction = DirectionUtil.flip(grandma.direction)
            runner.addCommand(SetModeCommand("run"))
            runner.addCommand(CommandGo(Vector2(grandma.xOffset(grandma.direction) + DirectionUtil.dx(grandma.direction) * 800f, runner.actor.worldZ)))
            runner.enqueueCallback {
                runner.arenaActor.resetInteraction()
            }
            runner.addCommand(ExitCommand())
        }
    }

    val spotPoint
        get() = world.getVillageMap().levelOf(spot)

    /**
     * Returns a navigation node index. For example, BENCH with variant 1 gives node 25, and
     * ABOVE_ROAD with variant 2 gives 23.
     */
    private fun spotRange(variant: Int) = when (spot) {
        VillageLevel.Spot.ABOVE_ROAD -> if (variant == 2) 23 else 48
        VillageLevel.Spot.BENCH -> if (variant == 2) 45 else 25
        else -> 0
    }

    private val currentSpotRange: Int
        get() = spotRange(variant)

    /**
     * Frames only advance after phase 1. When stage 0's five pairs run out, play moves to stage 1
     * (five pairs) or stage 2 (four pairs) from frame 0. Any later stage ending sets the animations
     * to null.
     */
    override fun advanceScript() {
        if (phase <= 1) return
        // All stages have played: the actors are on their way out, and their last turns advance
        // nothing.
        if (currentAnimations == null) return
        frameIndex++

        if (frameIndex == checkNotNull(currentAnimations).size) {
            if (stage == 0) {
                setStage(if (reverse) 1 else 2)
                frameIndex = 0
            } else currentAnimations = null
        }
    }

    inner class GrandpaSnowballMove : ArenaObstacle() {

        init {
            // Grandpa faces variant and sits dx(variant)*350 to that side. baseY subtracts the
            // node's y from the spot level's baseY and adds 1.
            direction = variant
            range = spotRange(index)
            offsetX = DirectionUtil.dx(variant).toFloat() * 350f
            baseY = spotPoint.baseY - world.navigation.getNode(range).position.data[1] + 1
            isBlendDisabled = true
        }

        override fun createScript(): ScriptRunnable {
            return GrandpaSnowballScript()
        }

        inner class GrandpaSnowballScript : GrandpaBaseScene("grandpa-snowball") {

            /**
             * Returning false means the animation is not blocked, so every play_snowballs
             * animation is allowed. Anything else is decided by the base scene.
             */
            override fun isBlockedAnim(baseAnim: String): Boolean {
                val blocked = baseAnim.contains("play_snowballs")
                if (blocked) return false
                return super.isBlockedAnim(baseAnim)
            }

            override fun updateScript() {
                // If either actor lacks the snowball animation, grandpa walks home and exits
                // instead of starting the fight.
                if (!humanActor.hasAnimation(tag) || !partnerActor.hasAnimation(tag)) {
                    val obstacle = GoHouseObstacle()
                    obstacle.isBlendDisabled = true
                    addActionCommand(GoTargetHumanCommand(obstacle))
                    addCommand(ExitCommand())
                    return
                }

                // While the partner is already playing the snowball animation, grandpa only
                // scratches his head this update.
                if (partnerActor.currentAnimation == tag) {
                    playAnimation("mini_scene/scratch_head")
                    return
                }

                // In the shown code, only grandpa's script registers the interaction. Grandma's
                // script never does.
                enqueueCallback {
                    setInteraction(this@SnowballInteraction)
                }
            }

            override fun onStop() {
                humanActor.stopMoving()
            }
        }
    }

    inner class GrandmaSnowballMove : ArenaObstacle() {

        init {
            // Grandma faces opposite to grandpa's direction, with no x offset, on the same node as
            // him.
            direction = DirectionUtil.flip(variant)
            range = spotRange(index)
            offsetX = 0f
            baseY = spotPoint.baseY - world.navigation.getNode(range).position.data[1] + 1
            isBlendDisabled = true
        }

        override fun createScript(): ScriptRunnable {
            return GrandmaSnowballScript()
        }

        inner class GrandmaSnowballScript : GrandmaBase("grandma-snowball") {

            override fun isBlockedAnim(baseAnim: String): Boolean {
                val blocked = baseAnim.contains("play_snowballs")
                // Besides snowball animations, grandma is also let through idle animations, which
                // her updateScript plays below.
                if (blocked || baseAnim.contains("idle")) return false
                return super.isBlockedAnim(baseAnim)
            }

            val grandpaActor: Grandpa
                get() = scene.grandpa

            override fun updateScript() {
                if (!humanActor.hasAnimation(tag) || !grandpaActor.hasAnimation(tag)) {
                    val obstacle = GoHouseObstacle()
                    obstacle.isBlendDisabled = true
                    addActionCommand(GoTargetHumanCommand(obstacle))
                    addCommand(ExitCommand())
                    return
                }

                // While grandpa is playing the snowball animation, she idles on idle/0.
                if (grandpaActor.currentAnimation == tag) {
                    playAnimation("idle/0")
                    return
                }
            }

            override fun onStop() {
                humanActor.stopMoving()
            }
        }
    }

    private inner class SnowballAnimCommand(animName: String) : PlayCommand(animName) {

        /**
         * Assigned in onStart before the event handler is registered, so playHitSound always finds
         * it set.
         */
        lateinit var sound: Sound

        @get:JvmName("snowballAnimName")
        private val animName: String
            get() = animationName

        /**
         * Only the "hit" event plays a sound. Every other event name is ignored.
         */
        private fun playHitSound(name: String) {
            when (name) {
                "hit" -> {
                    script.stateMachine.playSound(sound)
                }
            }
        }

        val actorName
            get() = script.actor.name

        override fun onStart() {
            // Only final and final2 select the hard hit. Every other animation, including defeat
            // and grandpa's invite, uses the normal hit.
            val source = when {
                animName == "play_snowballs/defeat" -> "village/snowball_hit"
                actorName == "grandpa" && animName == "play_snowballs/invite" -> "village/snowball_hit"
                animName == "play_snowballs/final" || animName == "play_snowballs/final2" -> "village/snowball_hit_hard"
                else -> "village/snowball_hit"
            }
            sound = context().getSound(source)
            // Registers the handler so the sound plays when the animation fires its hit event, not
            // when the command starts.
            onEvent(::playHitSound)
        }

        override fun onEnd() {
        }
    }

    companion object
}
