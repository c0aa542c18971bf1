/*
 * Runs the mowing scene, allowed only in the daytime at the summer or autumn location. initScene
 * picks a stop point between nodes 0 and 2 and queues the walk there with the mower shown. Each
 * updateScene call then queues the next batch of commands, chosen from the animation now playing
 * and how far the actor has moved since the last BeginLineCommand. MowCommand moves the actor
 * along x at the speed the speedCurve gives, and ShowMowerCommand toggles the mower attachment in
 * queue order. After 180 seconds, or once finished is set, a finishing sequence returns to node 2
 * and ends.
 */
package yo.nativeland.village.grandpa

import kotlin.math.abs
import kotlin.math.sqrt
import rs.core.DirectionUtil
import rs.core.MpLogger
import rs.core.random.RandomUtil
import rs.core.util.NameUtil
import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.AnimationProvider
import yo.lib.mp.gl.landscape.arena.EndCommand
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand
import yo.lib.mp.gl.landscape.arena.command.WaitCommand
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions
import yo.nativeland.village.commands.ClearCommand
import yo.nativeland.village.commands.DelayCommand
import yo.nativeland.village.commands.MoveToCommand
import yo.nativeland.village.commands.ReleaseCommand
import yo.nativeland.village.human.HumanAction
import yo.nativeland.village.preloadAttachment

/**
 * Grandpa mowing grass with a mower.
 */
class GrandpaMowScene : GrandpaBaseScene("grandpa_mow"), AnimationProvider.Listener {

    private var finished = false
    private var mowerShown = false
    private var startPosition = Vector2(0f, 0f)
    private var lastPosition = Vector2(0f, 0f)

    private fun setMowerVisible(visible: Boolean) {
        mowerShown = visible
        if (visible) {
            // The attachment offset (-30, 90) is turned by -162 degrees, the opposite of the 162
            // passed as the attachment rotation.
            val offset = Vector2(-30f, 90f).rotate(-162f)
            grandpaActor().addAttachment(1, 1, "mower", null, 0f, -1f, offset, Vector2(0f), 0f, 162f)
        } else {
            grandpaActor().removeAttachment("mower")
        }
    }

    override fun isSeasonAllowed(): Boolean = isDay && (locationName == "summer" || locationName == "autumn")

    override fun initScene() {
        setDirection2(1)
        arenaActor.speedCurve = { anim, time -> getMowerAnimationValue(anim, time) }
        // A ratio in [0.4, 0.6), so the stop point lies between 40% and 60% of the way from node 2
        // to node 0.
        val ratio = 0.4f + random.nextFloat() * 0.2f
        val start = navigation.getNode(0).position()
        val end = navigation.getNode(2).position()
        // The offset from node 2 to the point the ratio of the way back toward node 0. For example,
        // (100,0) and (300,0) at 0.5 give (-100,0), so grandpa goes to (200,0).
        val targetPos = start.sub(end).mul(ratio)
        // With flag 1 the actor is placed at the stop point at once, and no walk or mower commands
        // are queued.
        if (hasFlag(1)) {
            moveToNodeOffset(2, targetPos)
            setDirection2(1)
            return
        }
        // The forgot-something start runs on about one run in five, and never while MpLogger.rd is
        // set.
        val needStart = random.nextInt(5) == 0 && !MpLogger.rd

        if (needStart) {
            addStartCommands()
        }
        addCommand(ShowMowerCommand(true))
        addStandCommand()

        val walkCommand = DelayCommand(2)
        walkCommand.setTarget(Vector2(targetPos))
        addCommand(walkCommand)
    }

    /**
     * Returns the speed factor for the given animation at the current track progress.
     */
    private fun getMowerAnimationValue(animName: String, time: Float): Float {
        // Throws if track 0 is empty. The modulo keeps the fraction in [0, 1) across loops. For
        // example, trackTime 2.7 on a 2-second track gives 0.35, outside the window, so the speed
        // is 0; 1.4 gives 0.7 and speed 0.44. Any other animation gets NaN.
        val track = checkNotNull(spineObject.state.getCurrent(0))
        val trackLength = track.trackDuration
        val timeFraction = (track.trackTime / trackLength) % 1f
        return when (animName) {
            "mow/mow" ->
                if (timeFraction in 0.59574467f..0.85106385f) {
                    return 0.44000003f
                } else return 0f
            else -> Float.NaN
        }
    }

    private fun addStartCommands() {
        addStandCommand()
        if (weatherState().isDay() && !grandpaActor().isBusy) {
            addCommand(GrandpaBaseScene.GrandpaPauseCommand())
        }
        addCommand(ReleaseCommand())
        addCommand(PlayBlendedCommand("mini_scene/forgot_something"))
        addCommand(HumanAction.StandCommand(1))
        addCommand(ClearCommand())
        addCommand(createShowCommand())
        val emptyTime = 1000L
        addCommand(WaitCommand(emptyTime))
    }

    override fun mapAnimation(walkAnim: String, playForward: Boolean): String? {
        // Walking and mowing animations map to mow/rotation, and the forgot-something and finish
        // animations map to rotation/0, only when played forward; backward they map to null.
        return when (walkAnim) {
            "walk/0", "mow/mow", "mow/mow_sweat" -> if (playForward) "mow/rotation" else null
            "mini_scene/forgot_something", "mow/mow_finish2" -> if (playForward) "rotation/0" else null
            else -> super.mapAnimation(walkAnim, playForward)
        }
    }

    override fun updateScene() {
        val anim = arenaActor.animNames[0]

        val mowingNow = anim in setOf("mow/mow")
        // Written as a negation, so the mowing branch runs while elapsedSeconds is at most 180.
        if (!finished && !(elapsedSeconds > 180f)) {
            // For example, intensity 0.75 gives sqrt(0.25) = 0.5, so noSweat is true on about half
            // the calls. Intensity 1 makes it never true, and it is always false while MpLogger.rd
            // is set.
            val sweatProbability = sqrt((1f - weatherState().intensity()).toDouble()).toFloat()
            val noSweat = random.nextFloat() < sweatProbability && !MpLogger.rd

            if (mowingNow) {
                // Measures the x distance since the last BeginLineCommand. For example,
                // lastPosition x 100 and worldX 240 give 140, past the 125 limit, so
                // StandCommand(1) turns the actor and a new line begins.
                val direction = (worldPosition().worldX - lastPosition.toArray()[0])
                val dxLimit = 125f
                if (direction > 0f && abs(direction) > dxLimit) {
                    if (noSweat) {
                        addCommand(PlayBlendedCommand("mow/mow_sweat"))
                    }
                    addCommand(HumanAction.StandCommand(1))
                    addCommand(BeginLineCommand())
                    addCommand(MowCommand(150))
                } else if (direction < 0f && abs(direction) > dxLimit) {
                    if (noSweat) {
                        addCommand(PlayBlendedCommand("mow/mow_sweat"))
                    }
                    addCommand(HumanAction.StandCommand(2))
                    addCommand(BeginLineCommand())
                    addCommand(MowCommand(150))
                } else if (noSweat) {
                    addCommand(MowCommand(75))
                    addCommand(PlayBlendedCommand("mow/mow_sweat"))
                    addCommand(MowCommand(75))
                } else {
                    addCommand(MowCommand(150))
                }
            } else {
                // Any other animation means mowing has not started yet, so the start animation
                // plays before the first line.
                addCommand(ShowMowerCommand(false))
                addCommand(PlayBlendedCommand("mow/mow_start2"))
                addCommand(BeginLineCommand())
                if (noSweat) {
                    addCommand(MowCommand(75))
                    addCommand(PlayBlendedCommand("mow/mow_sweat"))
                    addCommand(MowCommand(75))
                } else {
                    addCommand(MowCommand(150))
                }
            }
        } else {
            // Finish: the mower attachment is shown again, the actor walks to node 2, and the
            // scene ends.
            addCommand(PlayBlendedCommand("mow/mow_finish2"))
            addCommand(ShowMowerCommand(true))
            addCommand(MoveToCommand(2))
            addCommand(ClearCommand())
            addCommand(createShowCommand())
            addCommand(EndCommand())
        }
    }

    override fun getTransitionTime(cur: String, next: String): Float = when {
        // The first case wins, so leaving mow_finish2 takes 0.1 even when the next animation is
        // mow_start2.
        cur in setOf("mow/mow_finish2") -> 0.1f
        next in setOf("mow/mow_start2") -> 0.0f
        else -> super.getTransitionTime(cur, next)
    }

    override fun onActivated() {
        super.onActivated()
        val manager = stage().spineManager
        manager.preloadAttachment("grandpa", "mower", "animation", 1f)
    }

    override fun onEvent(event: AnimationProvider.Event) {
        onMowEvent(event)
    }

    fun onMowEvent(event: AnimationProvider.Event) {
        // events are ignored by this scene
    }

    override fun onStop() {
        super.onStop()
        animationProvider.removeListener(this)
        setMowerVisible(false)
    }

    /**
     * Mows until the actor has moved passes world units along x from where the command started,
     * with a sound on each loop.
     */
    inner class MowCommand(
        private val passes: Int,
    ) : ArenaCommand() {
        private val label = "mows($passes)"

        override val name2: String get() = label

        override fun start() {
            // remember where the pass started
            startPosition = worldPosition
            val trackOptions = TrackEntryOptions("mow/mow", true, mixDuration = 0f)
            val entry = arenaTrackPlayer.setAnimation(0, trackOptions)
            stateMachine.playSound(
                RandomUtil.pick(mowSoundNames) + ".ogg", volume = 1f
            )
            checkNotNull(entry)
            // Event type 3 on the looping entry plays another randomly picked mow sound.
            entry.setListener { _, type, _, _ ->
                if (type == 3) {
                    stateMachine.playSound(
                        RandomUtil.pick(
                            mowSoundNames
                        ) + ".ogg", volume = 1f
                    )
                }
            }
        }

        override fun update(dt: Float) {
            val direction = DirectionUtil.toSign(direction2)
            val animSpeed = arenaActor.getCurrentAnimationSpeed()
            // When the speed curve gives 0 outside its window, a fixed speed of 6 is passed
            // instead of actionCommand.speed.
            val speed = if (animSpeed > 0f) actionCommand.speed else 6f
            actionCommand.moveTo(Vector2(animSpeed * direction, 0f), speed, dt)
            val travelled = abs(actor().worldX - startPosition.toArray()[0])
            val timedOut = elapsedSeconds > 180f
            // For example, a start x of 50 and an actor x of 200 give 150, which ends a
            // MowCommand(150).
            if (finished || timedOut || travelled >= passes) {
                finish()
            }
        }
    }

    inner class BeginLineCommand : ArenaCommand() {
        private val label = "beginLine"

        override val name2: String get() = label

        override fun start() {
            // Sets the reference that updateScene compares against to decide when a line has run
            // past 125 units.
            lastPosition = worldPosition
            finish()
        }
    }

    inner class ShowMowerCommand(
        private val visible: Boolean
    ) : ArenaCommand() {
        private val label = "showMower"

        override val name2: String get() = label

        override fun start() {
            setMowerVisible(visible)
            finish()
        }
    }

    companion object {
        private val mowSoundNames = NameUtil.createNames("mow_", 5, 1)
    }
}
