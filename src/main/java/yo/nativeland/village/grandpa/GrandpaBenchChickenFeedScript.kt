/*
 * Runs grandpa's bench scene of feeding the chickens. initScene links grandma, may queue a pause,
 * then queues a DelayCommand(34) at the actor's landscape x and height 65, the sit, and a first
 * feed action. After that, chooseNextAction queues one weighted idle action at a time until
 * finished is set or more than 120 seconds have passed. It then queues getting up, the move to 2,
 * a clear, the show command and the end. Every bench command waits on track 0 through
 * simpleStateUpdateWaitTrack and advances bench time with the same dt.
 */
package yo.nativeland.village.grandpa

import rs.core.random.WeightedRandom
import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.AnimationProvider
import yo.lib.mp.gl.landscape.arena.EndCommand
import yo.lib.mp.gl.landscape.arena.NoOpCommand
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions
import yo.nativeland.village.commands.DelayCommand
import yo.nativeland.village.commands.MoveToCommand
import yo.nativeland.village.commands.ClearCommand

class GrandpaBenchChickenFeedScript : GrandpaBaseScene("grandpa_bench_chicken_feed"),
    AnimationProvider.Listener {

    companion object {

    }

    private var finished = false
    /**
     * Feed carries weight 2 of a total of 4, against 1 for each plain bench idle.
     */
    private val idleRandom = WeightedRandom(arrayOf(
        1f to "bench/bench_idle_1",
        1f to "bench/bench_idle_2",
        2f to "bench/bench_idle_feed_chicken"))
    /**
     * Each ActionCommand start sets this true and it turns false once the flock has been sent, so
     * each feed action sends the chickens at most once.
     */
    private var feedAvailable = true

    /**
     * Only index 0, the sit animation, is read here: by SitCommand, GetUpCommand, getRotationAnim
     * and getTransitionTime.
     */
    private val benchAnimations = arrayOf(
        "bench/bench_sit",
        "bench/bench_idle_1",
        "bench/bench_idle_2",
        "bench/bench_idle_feed_chicken")

    override fun chooseNextAction() {
        // The 120-second limit ends the scene even while finished stays false. The five commands
        // are queued together, so getting up, walking to 2, clearing, showing and ending follow in
        // that order.
        if (finished || elapsedSeconds > 120f) {
            queueCommand(GetUpCommand())
            queueCommand(MoveToCommand(2))
            queueCommand(ClearCommand())
            queueCommand(createShowCommand())
            queueCommand(EndCommand())
        } else {
            queueCommand(ActionCommand(idleRandom.pick()))
        }
    }

    override fun onEvent(event: AnimationProvider.Event) {
    }

    override fun registerListeners() {
        super.registerListeners()
    }

    override fun initScene() {
        linkedActors().add(village().grandma)
        prepareStart()
        // The pause is queued only while the level context is active and the scene is not stopped,
        // and it is queued ahead of the walk.
        if (levelContext().isActive && !scene().isStopped) {
            val script2 = GrandpaBaseScene.GrandpaPauseCommand()
            queueCommand(script2)
        }
        // x is where the landscape view has the actor now; y is fixed at 65.
        val position = Vector2(village().landscapeView.getPosition(actor()), 65f)
        val delayWalkScript = DelayCommand(34)
        delayWalkScript.setPosition(position)
        queueCommand(delayWalkScript)
        queueCommand(SitCommand())
        queueCommand(ActionCommand("bench/bench_idle_feed_chicken"))
        // super.initScene runs only after all of this scene's commands are queued.
        super.initScene()
    }

    inner class SitCommand : ArenaCommand() {
        private val title = "sit"

        override fun start() {
            arenaTrackPlayer.playAnimation(0, benchAnimations[0], false)
        }

        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt)
            advanceBenchTime(dt)
        }

        override val name2: String
            get() = title
    }

    override fun getRotationAnim(walkAnim: String, randomize: Boolean): String? {
        // Sitting gets rotation/0 only when randomize is true and null otherwise; every other walk
        // animation is left to the base class.
        if (walkAnim == benchAnimations[0]) {
            if (randomize) {
                return "rotation/0"
            }
            return null
        }
        return super.getRotationAnim(walkAnim, randomize)
    }

    override fun getTransitionTime(cur: String, next: String): Float {
        // Only a sit-to-sit change is shortened to 0.1 seconds; any other pair uses the base time.
        if (cur == next && cur == benchAnimations[0]) {
            return 0.1f
        }
        return super.getTransitionTime(cur, next)
    }

    inner class ActionCommand(private val animName: String) : ArenaCommand() {
        private val name: String = "action($animName)"

        override fun start() {
            feedAvailable = true
            arenaTrackPlayer.playAnimation(0, animName, false)
        }

        override fun update(dt: Float) {
            val track = arenaActor.animTracks[0]
            // Example: with trackDuration 4 and trackTime 2.1 the ratio is 0.525, above 0.5, so
            // the flock is sent to 34 and feedAvailable turns false, and later frames of the same
            // action skip this. A null track 0 also skips it.
            if (this.animName == "bench/bench_idle_feed_chicken" && feedAvailable && track != null && track.trackTime / track.trackDuration > 0.5f) {
                village().chickenFlock.sendAllTo(34)
                feedAvailable = false
            }
            simpleStateUpdateWaitTrack(0, dt)
            advanceBenchTime(dt)
        }

        override val name2: String
            get() = name
    }

    inner class GetUpCommand : ArenaCommand() {

        private val h: String = "getup"

        override fun start() {
            // Unlike the other commands, this one goes through setTrack with TrackEntryOptions on
            // the sit animation instead of playAnimation.
            arenaTrackPlayer.setTrack(0, TrackEntryOptions(benchAnimations[0], false, false, true))
        }

        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt)
            advanceBenchTime(dt)
        }

        override val name2: String
            get() = h
    }
}
