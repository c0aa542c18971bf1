package yo.nativeland.village.human

import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ArenaTrackPlayer
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions
import yo.nativeland.village.VillageArena
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.interactions.BaseInteraction
import yo.nativeland.village.map.VillageLevel

/**
 * The script base of what grandpa and grandma do (an "action"): it runs on a HumanActor and adds
 * the human steps (turn, sit, stand, walk transitions) and the house-door parameters.
 */
abstract class HumanAction(id: String) : ScriptArenaActor(id) {
    private var humanOverride: HumanActor? = null
    private var owner: ArenaObstacle? = null

    /** Whether the action may be picked now; subclasses narrow it. */
    open val isAvailable: Boolean
        get() = true

    /** The weight of the action in a random pick. */
    open val floatWeight: Float
        get() = 1f

    /** Whether the arena's trace follows this action's actor. */
    open val trackable: Boolean
        get() = false

    private var inStartHook = false
    private var startHookDone = false

    /**
     * The human scenes set up in [onStart] (walk to the place, queue the plays): it runs once as
     * their start hook when the script has been launched, as the cat scripts' does (CatScript).
     */
    override fun start() {
        super.start()
        if (startHookDone || !isRunning) return
        startHookDone = true
        inStartHook = true
        try {
            onStart()
        } finally {
            inStartHook = false
        }
    }

    /** At start: the scenes' start hook; later: the stop request of ScriptArenaActor. */
    override fun onStart() {
        if (inStartHook) return
        super.onStart()
    }

    /**
     * A think that adds nothing ends a script; a human's scene waits a little instead (the scene or
     * interaction that set the activity takes it in): while its human is still going to the
     * activity, and, for a part script of an interaction (a script declared inside one) not yet
     * joined to it, while its human is in the activity (the partner may not have arrived yet; a second
     * at most).
     */
    override fun think() {
        super.think()
        // Only the scenes of grandpa and grandma (the interactions' own turn parts end as they do).
        if (this !is yo.nativeland.village.grandpa.GrandpaBaseScene && this !is yo.nativeland.village.grandma.GrandmaBase) return
        if (!isRunning || !commandProcessor.isEmpty() || !commandProcessor.deferredQueue.isEmpty()) return
        val human = arenaActor
        val going = human.goingActivity
        if (going != null) {
            if (human.isActivityPending(going)) addWait(100)
            return
        }
        val current = human.activity ?: return
        // At most a second: a part that its interaction does not take in ends as before.
        if (aiFunc == null && partWaits < 10 && BaseInteraction.isPart(this) && human.isActivityPending(current)) {
            partWaits++
            addWait(100)
        }
    }

    private var partWaits = 0

    fun getHuman(): HumanActor = humanOverride ?: arenaActor as HumanActor

    fun setHuman(value: HumanActor) {
        humanOverride = value
    }

    fun setOwner(value: ArenaObstacle?) {
        owner = value
    }

    override fun getOwner(): ArenaObstacle? = owner ?: super.getOwner()

    val spineActor: HumanActor
        get() = getHuman()

    /** The level the actor walks on. */
    val level: VillageLevel
        get() = getHuman().villageArena.getVillageMap().levelOf(getHuman().levelId)

    fun setLevel(actor: HumanActor) {
        getHuman().levelId = actor.levelId
    }

    /** Puts the command at the front of the queue, so it runs next. */
    fun insertCommand(cmd: ArenaCommand) {
        commandProcessor.insertAll(0, listOf(cmd))
    }

    public override fun enqueueStop() {
        super.enqueueStop()
    }

    /** Turns the actor toward [direction] (1 left, 2 right) with its turn animation, if it has one. */
    inner class Step(private val direction: Int) : ArenaCommand() {
        override fun start() {
            if (world.direction == direction) {
                finish()
                return
            }
            world.direction = direction
            val turn = world.resolveAnimation("turn")
            if (!spineObject.state.hasAnimation(turn)) {
                finish()
                return
            }
            arenaTrackPlayer.play(0, TrackEntryOptions(turn))
        }

        override fun update(dt: Float) {
            waitForTrack(0, dt)
        }

        override val name2: String
            get() = "step($direction)"
    }

    /** The interactions' name for [Step]: turns the actor to [direction]. */
    fun TurnCommand(direction: Int): ArenaCommand = Step(direction)

    /** Plays the sit-down animation. */
    class SitCommand : PlayOnce("sit/start")

    /** Plays the stand-up animation and faces [direction]. */
    class StandCommand(private val direction: Int) : PlayOnce("sit/end") {
        override fun start() {
            if (direction != 0) world.direction = direction
            super.start()
        }
    }

    /** A walk transition animation of a walk group, e.g. ("walk/transition/x", "walk"). */
    class WalkTransitionCommand @JvmOverloads constructor(anim: String, private val group: String, private val loop: Boolean = false) : PlayOnce(anim) {
        override fun start() {
            world.selectMoveMode(group)
            super.start()
        }
    }

    /** Plays [anim] once on track 0 and finishes when it completes. */
    open class PlayOnce(private val anim: String) : ArenaCommand() {
        override fun start() {
            world.isVisible = true
            script.arenaTrackPlayer.play(0, TrackEntryOptions(anim))
        }

        override fun update(dt: Float) {
            waitForTrack(0, dt)
        }

        override val name2: String
            get() = "play($anim)"
    }

    /** The track player the scenes play on (grandma's scenes may give their own). */
    open val trackListener: ArenaTrackPlayer
        get() = arenaTrackPlayer

    /** The hand track that goes with a base animation ("" for none). */
    open fun getHandCarryTrack(baseAnim: String): String = ""

    /** The body-rotation track that goes with a walk animation (null for none). */
    open fun getRotationTrack(walkAnim: String, z: Boolean): String? = null

    /** The blend time between two animations (grandma's name for getBlendDuration). */
    open fun getTransitionTime(cur: String, next: String): Float = getBlendDuration(cur, next)

    /** Names the scenes of grandpa and grandma use for the human and for queuing plays and scripts. */
    val humanActor: HumanActor
        get() = getHuman()


    fun addPlayAnimation(name: String) = addPlay(name)

    fun playAnimationLoop(name: String) = addPlay(name, true)

    fun addActionCommand(script: ScriptRunnable) = add(script)

    fun addTarget(script: ScriptRunnable) = add(script)

    /**
     * The house-door part of an action: walks the human to [target] (an (x, z) pair) if one is set,
     * then plays the human's home animation with the door's (the animation pair).
     */
    open class HumanActionParams : ArenaCommand() {
        private var animationPair: Pair<String?, String?>? = null
        var delay = 0L
        private var target: Pair<*, *>? = null
        private var autoRun = false
        private var timeScale = 1f
        private var started = false

        val isActive: Boolean
            get() = started && !finished

        val arenaActor: HumanActor
            get() = script.arenaActor as HumanActor

        fun getAction(): HumanAction = script as HumanAction

        fun getAnimationPair(): Pair<String?, String?>? = animationPair

        fun setAnimationPair(value: Pair<String?, String?>?) {
            animationPair = value
        }

        fun setTarget(value: Pair<*, *>?) {
            target = value
        }

        fun setAutoRun(value: Boolean) {
            autoRun = value
        }

        fun setTimeScale(value: Float) {
            timeScale = value
        }

        override fun start() {
            started = true
            val t = target
            if (t == null) {
                playOpenHomeTracks()
                return
            }
            if (autoRun) script.startRunning()
            val go = CommandGo(Vector2((t.first as Number).toFloat(), (t.second as Number).toFloat()))
            go.withStop = true
            // The walk runs first, then the tracks.
            script.commandProcessor.insertAll(0, listOf(go, TracksCommand()))
            finish()
        }

        private inner class TracksCommand : ArenaCommand() {
            override fun start() {
                playOpenHomeTracks()
            }

            override fun update(dt: Float) {
                waitForTrack(0, dt)
            }

            override val name2: String
                get() = "homeTracks"
        }

        /**
         * Plays the human's part on track 0 and the door's part on the door: the pair set, else the
         * scene's own (GrandpaBaseScene.getExitAnimation), else the human's.
         */
        open fun playOpenHomeTracks() {
            val pair = animationPair ?: (script as? yo.nativeland.village.grandpa.GrandpaBaseScene)?.getExitAnimation(arenaActor.direction)
                ?: arenaActor.getHomeAnimationPair(arenaActor.direction)
            pair.first?.let { script.arenaTrackPlayer.play(0, TrackEntryOptions(it, timeScale = timeScale)) }
            pair.second?.let { (arenaActor.actorState as VillageArena).doorScene.playAnimation(it, timeScale) }
        }

        override fun update(dt: Float) {
            waitForTrack(0, dt)
        }

        override val name2: String
            get() = "humanActionParams"
    }

    /** The params a human uses when it has none of its own. */
    class DefaultActionParams : HumanActionParams()
}
