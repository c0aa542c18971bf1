/*
 * Runs the grandpa swimming scene. onInit loads the two splash actors and the splash sound, then
 * queues one of three entrances: moving to node 18 when flag 1 is set, running out of the house
 * (70%), or walking to the water and testing it. Every entrance ends with a jump. Each onThink
 * queues a two-lap swim cycle until swimSteps reaches zero, and then queues the exit: surfacing,
 * coming ashore, walking to node 2, entering the home and finishing the script. The swim commands
 * share targetX and remainingDistance through the scene. Splash and splashLoop are repositioned
 * and shown or hidden by whichever command is running.
 */
package yo.nativeland.village.grandpa

import kotlin.math.sign
import kotlin.random.Random
import rs.lib.mp.math.Vector2
import rs.lib.mp.math.Vector3
import rs.lib.mp.sound.Sound
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.FinishScriptCommand
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.WaitCommand
import yo.lib.mp.gl.landscape.arena.walk.WalkProfile
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions
import yo.nativeland.village.commands.ClearCommand
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.commands.DelayCommand
import yo.nativeland.village.commands.IdleCommand
import yo.nativeland.village.commands.SetModeCommand
import yo.nativeland.village.human.HumanAction

class GrandpaSwimming : GrandpaBaseScene("grandpa_swimming") {
    /**
     * nextInt's upper bound is exclusive, so this is 2, 3 or 4 swim cycles before the exit.
     */
    private var swimSteps = Random.nextInt(2, 5)
    /**
     * targetX and remainingDistance are set in SwimCommand.start and read in its update; only the
     * sign of remainingDistance is used for direction.
     */
    private var targetX = 0f
    private var remainingDistance = 0f
    lateinit var splash: SpineActor
    lateinit var splashLoop: SpineActor
    private lateinit var splashSound: Sound
    private lateinit var defaultRunProfile: WalkProfile

    override fun isReady(): Boolean {
        return !weather.isRaining && weather.isSwimmingWeather()
    }

    override fun onInit() {
        // Kept so the run profile can be restored after the fast-run leg and again in onFinish.
        defaultRunProfile = grandpa.runWalkSet

        actionCommand.inertiaMode = SpineActor.InertiaMode.INERTIA

        val splash = grandpa.wavePart
        splash.loadAsync()
        this.splash = splash

        val splashLoop = grandpa.pigPart
        splashLoop.loadAsync()
        this.splashLoop = splashLoop

        // The display is put at node 2's x, with z two units beyond the node's second coordinate,
        // and starts hidden.
        val startNode = navigation.getNode(2)
        val at = startNode.toVector()
        display.worldX = at.values[0]
        display.worldZ = at.values[1] + 2
        display.visible = false
        splashSound = stageServices.sounds.loadSound("village/village_splash.ogg")

        grandpa.setOutfit(grandpa.nakedFlowersAnimation)
        if (hasFlag(1)) {
            moveToNode(18, 0f, 40f)
            direction2 = 2
        } else if (Random.nextFloat() < 0.7f) {
            addCommand(ClearCommand())
            addCommand(HumanAction.SitCommand())
            addCommand(HomeRunOutCommand())

            addCommand(SetModeCommand("run"))
            // The fast run profile applies only to the DelayCommand leg and is restored right
            // after it.
            enqueueCallback { grandpa.runWalkSet = grandpa.fastRunProfile }
            addCommand(DelayCommand(18, Vector2(-50f, 40f)))
            enqueueCallback { grandpa.runWalkSet = defaultRunProfile }
            addCommand(SetModeCommand("walk"))
        } else {
            resetPose()
            // ActivityCommand is added only when the human model is active and the character's
            // human is not.
            if (humanModel.isActive() && !character.isHumanActive) {
                addCommand(ActivityCommand())
            }
            addCommand(SetModeCommand("walk"))
            addCommand(CommandGo(18, Vector2(50f, 40f)))
            addCommand(TryWaterCommand())
        }
        // Each of the three entrance paths ends with this jump into the water.
        addCommand(JumpCommand())
    }

    override fun onFinish() {
        grandpa.runWalkSet = defaultRunProfile
    }

    /**
     * Checks on next come first, so any move into float, swim_start, swim or run ignores cur. For
     * example, a change from swim to idle blends over 0.5 s. Names starting with home_out cut
     * instantly.
     */
    override fun getMixDuration(cur: String, next: String): Float {
        if (next == "swimming/float") {
            return 0f
        }
        if (next == "swimming/swim_start") {
            return 0.2f
        }
        if (next == "swimming/swim") {
            return 0f
        }
        if (next == "swimming/run") {
            return 0.3f
        }
        if (cur == "swimming/swim" && next == "swimming/idle") {
            return 0.5f
        }
        if (next.startsWith("home_out")) {
            return 0f
        }
        return super.getMixDuration(cur, next)
    }

    private fun scheduleSwimSequence() {
        // Each lap waits 3–5 s under water, surfaces, idles 1–5 s, swims to node 40's x plus
        // offset × 1.5625 and dives. So 550 targets about 859.4 units right of the node, and 120
        // targets 187.5.
        addCommand(WaitCommand(random.nextLong(3000L, 5000L)))
        addCommand(SurfaceCommand(2))
        addCommand(IdleSwimCommand(random.nextLong(1000L, 5000L)))
        addCommand(SwimCommand(550))
        addCommand(DiveCommand())

        addCommand(WaitCommand(random.nextLong(3000L, 5000L)))
        addCommand(SurfaceCommand(1))
        addCommand(IdleSwimCommand(random.nextLong(1000L, 5000L)))
        addCommand(SwimCommand(+120))
        addCommand(DiveCommand())
    }

    private fun scheduleExitSequence() {
        addCommand(WaitCommand(500L))
        addCommand(SurfaceCommand(1))
        addCommand(ComeAshoreCommand())
        // Facing is reset once he is on shore and before he walks to node 2.
        enqueueCallback { grandpa.resetDirection() }

        addCommand(CommandGo(2))
        addCommand(ClearCommand())
        val command = GrandpaCommands.EnterHomeCommand(grandpa)
        // The enter-home command is enabled before it is queued.
        command.setEnabled(true)
        addCommand(command)
        addCommand(FinishScriptCommand())
    }

    override fun onThink() {
        // Each call queues either one swim cycle or the exit; with swimSteps = 3, three cycles are
        // queued and the fourth call queues the exit.
        if (swimSteps == 0) {
            scheduleExitSequence()
        } else {
            scheduleSwimSequence()
            swimSteps--
        }
    }

    override val defaultScale: Float
        get() = super.defaultScale

    inner class TryWaterCommand() : ArenaCommand() {
        override val name2: String = "try_water"

        override fun start() {
            if (random.nextBoolean()) {
                arenaTrackPlayer.playAnimation(0, "swimming/testing_water", false)
            } else {
                arenaTrackPlayer.playAnimation(0, "swimming/testing_water2", false)
            }
        }

        override fun update(dt: Float) {
            // Keeps the looping swim splash invisible while he tests the water.
            splashLoop.alpha = 0f
            val track = arenaActor.animTracks[0]
            if (track == null || track.isComplete) {
                finish()
            }
        }
    }

    inner class JumpCommand() : ArenaCommand() {
        private lateinit var track: SpineTrackEntry
        private var splashed = false
        private var maxFrame = 0

        private fun isRunning(): Boolean {
            return arenaActor.animNames[0].startsWith("run")
        }

        override fun start() {
            // A running entrance uses a jump whose splash comes at frame 40 and starts with an x
            // velocity of 1.5. A standing entrance uses jump_water, whose splash comes at frame
            // 70.
            track = checkNotNull(if (isRunning()) {
                maxFrame = 40
                actionCommand.setVelocity(Vector3(1.5f, 0f, 0f))
                arenaTrackPlayer.play(0, TrackEntryOptions("swimming/jump_after_run", loop = false, mixDuration = 0f))
            } else {
                maxFrame = 70
                arenaTrackPlayer.playAnimation(0, "swimming/jump_water", false)
            })
        }

        override fun update(dt: Float) {
            val trackFrame = track.currentFrame
            // Velocity is eased toward zero every frame, so the run-up momentum dies out during
            // the jump.
            actionCommand.approachVelocity(Vector2(0f), 2f, dt)
            // The splash fires once, on the first frame past maxFrame, placed 250 units ahead of
            // the actor at height 10.
            if (!splashed && trackFrame > maxFrame) {
                splashed = true
                //splash jump
                splash.worldX = actor.worldX + 250f
                splash.worldY = 10f
                splash.worldZ = actor.worldZ
                splash.visible = true
                splash.spineObject.setAnimation(0, "animation", false, false)
                //sound
                stateMachine.playSound(splashSound)
            }
            if (track.isComplete) {
                //finished in water
                actor.worldX += 234.37498f
                finish()
            }
        }

        override val name2: String = "jump"
    }

    inner class SwimCommand(private val offset: Int) : ArenaCommand() {
        override fun start() {
            targetX = run {
                val node = navigation.getNode(40)
                node.toVector().values[0] + offset * 1.5624999f
            }
            // remainingDistance is not updated later; its sign alone picks the direction for the
            // rest of this command.
            remainingDistance = targetX - actor.worldX
            arenaTrackPlayer.playAnimation(0, "swimming/swim_start", true)
            // swim_start plays once, and then the looping swim is queued after it.
            arenaTrackPlayer.addAnimation(0, "swimming/swim", true, true)

            splashLoop.spineObject.setAnimation(0, "animation", true, false)
            splashLoop.alpha = 0.5f
            splashLoop.spineObject.visible = true
        }

        override fun update(dt: Float) {
            // Movement is 80 × 1.5625 = 125 units per second, scaled by the actor's speed scale,
            // in the direction of remainingDistance.
            actor.worldX += sign(remainingDistance) * dt * 80f * 1.5624999f * arenaActor.speedScale
            // The splash loop trails about 54.7 units (35 × 1.5625) behind the swimmer.
            splashLoop.worldX = actor.worldX - sign(remainingDistance) * 35f * 1.5624999f
            splashLoop.worldZ = actor.worldZ

            // There is one check for each direction, so the command finishes as soon as the actor
            // reaches or passes targetX, and the splash loop is hidden.
            if (remainingDistance > 0 && actor.worldX >= targetX) {
                finish()
                splashLoop.alpha = 0f
            }

            if (remainingDistance < 0 && actor.worldX <= targetX) {
                finish()
                splashLoop.alpha = 0f
            }
        }

        override val name2: String = "swim"
    }

    inner class IdleSwimCommand(time: Long) : IdleCommand(time) {
        override fun start() {
            arenaTrackPlayer.playAnimation(0, "swimming/idle", true)
        }

        override val name2: String = "idleSwim"
    }

    inner class SurfaceCommand(private val state: Int) : ArenaCommand() {
        override fun start() {
            // The state becomes the facing: 2 on the first lap and 1 on the second.
            direction2 = state
            arenaTrackPlayer.playAnimation(0, "swimming/float", false)

            //splash
            splash.worldX = actor.worldX
            splash.worldY = 10f
            splash.worldZ = actor.worldZ - 1
            // The surfacing splash sits one unit nearer in z than the actor, at height 10.
            splash.spineObject.state.setAnimation(0, "animation2", false)
        }

        override fun update(dt: Float) {
            //loop splash fade
            splashLoop.alpha = 0f
            val track = arenaActor.animTracks[0]
            if (track == null || track.isComplete) {
                finish()
            }
        }

        override val name2: String = "surface"
    }

    inner class DiveCommand() : ArenaCommand() {
        override fun start() {
            arenaTrackPlayer.playAnimation(0, "swimming/dive", false)

            splash.worldX = actor.worldX
            splash.worldY = 10f
            splash.worldZ = actor.worldZ - 1
            // The splash track is cleared and then queued with a 0.6 s delay, so the splash starts
            // partway into the dive.
            splash.spineObject.state.clearTrack(0)
            splash.spineObject.state.addAnimation(0, "animation2", false, 0.6f)
        }

        override fun update(dt: Float) {
            //loop splash fade
            splashLoop.alpha = 0f
            val track = arenaActor.animTracks[0]
            if (track == null || track.isComplete) {
                finish()
            }
        }

        override val name2: String = "dive"
    }

    inner class ComeAshoreCommand() : ArenaCommand() {
        override fun start() {
            val jump = actionCommand.matrix
            val zero = Vector2(0f)
            // Zeroes the x and z entries (values 0 and 2) of the action matrix before he climbs
            // out.
            jump.values[0] = zero.values[0]
            jump.values[2] = zero.values[1]

            arenaTrackPlayer.playAnimation(0, "swimming/get_out_of_water", false)
            arenaTrackPlayer.addAnimation(0, "swimming/shake_after_water", false, true)
        }

        override fun update(dt: Float) {
            val track = spineObject.state.getCurrent(0)
            // Only while get_out_of_water plays does he drift left, at about 51.6 units per second
            // (33 × 1.5625).
            if (track?.animationName == "swimming/get_out_of_water") {
                actor.worldX -= dt * 33f * 1.5624999f
            }
            val trackEntry = arenaActor.animTracks[0]
            if (trackEntry != null && trackEntry.isComplete) {
                finish()
            }
        }

        override val name2: String = "comeAshore"
    }

    inner class HomeRunOutCommand : ArenaCommand() {
        override fun start() {
            direction2 = 2
            val startNode = navigation.getNode(2)
            val at = startNode.toVector()
            actor.worldX = at.values[0]
            actor.worldY = 0f
            actor.worldZ = at.values[1]
            // pseudoZ is held at 1219 during the run out of the door and reset to NaN in finish.
            actor.pseudoZ = 1219f
            actor.visible = true

            arenaTrackPlayer.playAnimation(0, "home_out/home_out_run", false)
            // The door plays its run-out animation over the same duration and then loops idle.
            doorScene.playAnimation("open_home_out_run", duration)
            doorScene.queueAnimation("idle", duration, true)
        }

        override fun update(dt: Float) {
            val trackEntry = arenaActor.animTracks[0]
            // The command finishes when the track is missing or when it completes.
            if (trackEntry == null) {
                finish()
            } else if (trackEntry.isComplete) {
                finish()
            }
        }

        override fun finish() {
            super.finish()
            actor.pseudoZ = Float.NaN
        }

        override val name2: String = "homeRunOut"
    }

    companion object
}
