/*
 * Drives a Spine-animated ArenaActor through a queue of arena commands that a CommandProcessor
 * ticks each frame in seconds. Commands come in through add() and its aliases; while the processor
 * is mid-processing, new ones go to its deferred queue instead. Setup pushes start/end animations
 * and subscribes to direction changes, start runs onInit and onActivated and posts an "appear"
 * request, and finish cancels the queue and releases the actor. Each tick checks that the actor
 * and skeleton are alive, then runs commands (only while no sub-script is running), the trace
 * line, paired track syncing and approach checks, in that order. Animation changes go through
 * playAnimation, which can queue a chain of transition animations on track 0 via ArenaTrackPlayer.
 */
package yo.lib.mp.gl.landscape.arena

import kotlin.math.max
import kotlin.math.sqrt
import kotlin.random.Random
import rs.core.Clock
import rs.core.MpLogger
import rs.core.RsSystem
import rs.core.p
import rs.core.service.ErrorReporter
import rs.core.severe
import rs.lib.mp.geom.NavGraph
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.math.Vector2
import rs.lib.mp.math.Vector3
import rs.lib.mp.math.Vector4
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.LineStrip
import rs.lib.mp.script.ScriptRunnable
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.command.ActionCommand
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.CallbackCommand
import yo.lib.mp.gl.landscape.arena.command.CommandProcessor
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.lib.mp.gl.landscape.arena.command.ScriptCommand
import yo.lib.mp.gl.landscape.arena.command.WaitCommand
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions

/**
 * Base for actor scripts; the ActorScript parent receives null here, and the actor is assigned
 * later through the overridden actor property.
 */
abstract class ScriptArenaActor(id: String) : ActorScript(null) {
    val scriptId = id
    private var owner: ArenaObstacle? = null

    /**
     * Pushed to the actor in doSetup; finish clears the actor's start/end animations if either of
     * these is set.
     */
    private var startAnimation: String? = null
    private var endAnimation: String? = null

    /**
     * Bit set tested by hasFlag with any-bit overlap: with flags 0b0110, hasFlag(0b0010) is true
     * and hasFlag(0b1001) is false.
     */
    private var flags = 0

    private var paused = false
    /**
     * Grows by the tick length before the disposed check and before the suspended return, so it
     * keeps counting while the script is suspended.
     */
    var elapsedMs = 0L
        private set

    /**
     * Assigned by the actor setter from arenaActor.navGraph; reading it before an actor is set
     * throws UninitializedPropertyAccessException.
     */
    lateinit var nav: NavGraph
    var waiting = false
    /**
     * True only for the duration of a direct play in playAnimation, so getBlendDuration returns 0
     * for exactly that play.
     */
    protected var blendDisabled = false
        private set

    /**
     * Once true, tryExit returns true without consulting parent scripts or calling actor.exited().
     */
    private var exitRequested = false
    /**
     * Milliseconds since the last trace sample; compared against 200 in doTick.
     */
    private var cacheTimer = 0L
    var debug = false

    @get:JvmName("isReadyValue")
    var isReady = false
        set(value) {
            field = value
        }

    /**
     * While true, doTick returns right after super.doTick, so commands, trace, track syncing and
     * approaches all stop.
     */
    private var suspended = false

    private val autoStart = true

    open val defaultScale = 1f

    val density = RsSystem.platform.pixelDensity

    protected val rotationScale = 1f

    val approachSet: MutableSet<ScriptArenaActor> = LinkedHashSet()

    /**
     * World units per second; replaced by setSpeed, startRunning and startWalking.
     */
    private var speed = 100f

    private val blockedArea by lazy {
        nav.filterByTypes(listOf(9, 34, 2, 3))
    }
    /**
     * While true, every tryExit call first runs onStart, which winds the script down; only
     * setNeedsUpdate changes it.
     */
    private var needsUpdate = true

    /**
     * Up to 30 world-position samples, oldest first, feeding the trace line.
     */
    private val positionHistory = ArrayList<Vector2>()
    /**
     * Subtracted from the actor position in worldPosition; it keeps its zero default because only
     * this class can set it.
     */
    var offset: Vector2 = Vector2(0f)
        private set

    /**
     * Each pair's second entry gets the first's trackTime on every tick while the first is the
     * current entry on track 0; onCommandFinished empties the list.
     */
    val trackEntries = ArrayList<Pair<SpineTrackEntry, SpineTrackEntry>>()

    /**
     * Scanned each tick by updateApproaches and emptied in doFinish.
     */
    private val approachList = ArrayList<ApproachData>()

    /**
     * Assigning the same instance is a no-op; a new non-null interaction that has not started yet
     * is started on assignment, and null just clears it.
     */
    protected var interaction: Interaction? = null
        set(value) {
            if (field == value) return
            field = value
            if (value != null && !value.isStarted()) {
                value.start()
            }
        }

    /**
     * Looks up a LineStrip child named after the actor plus "_trace"; being lazy, the first
     * result, including null, is kept for the script's lifetime, so the actor must be set before
     * the first tick.
     */
    private val traceView: LineStrip? by lazy {
        getDisplayContainer().getChildByNameOrNull(actor.name + "_trace") as? LineStrip
    }

    /**
     * Set by injectAI and cleared by extractAI; releaseAI compares against it by reference.
     */
    var aiFunc: ((ArenaCommand) -> Unit)? = null
        private set

    /**
     * Calls to think within the current wall-clock second, with thinkSecond holding that second.
     */
    private var thinkCount = 0L
    private var thinkSecond = 0L
    val commandProcessor by lazy {
        CommandProcessor(this)
    }

    val actionCommand by lazy {
        ActionCommand(this)
    }

    val stateMachine by lazy {
        arenaActor.createStateMachine()
    }
    open val arenaTrackPlayer by lazy {
        ArenaTrackPlayer(this)
    }
    protected val weather by lazy { renderContext.context.weather }
    protected val moment by lazy { renderContext.context.moment }
    protected val timeContext by lazy { renderContext.context.timeContext }
    protected val landscapeContext by lazy { arenaActor.landscapeContext }
    /**
     * Seeded from the current time plus this instance's hash, so scripts created in the same
     * millisecond usually get different sequences.
     */
    @get:JvmName("randomValue")
    protected val random by lazy { Random(Clock.currentTimeMillis() + hashCode()) }

    protected fun getRandom(): Random = random

    /**
     * Runs the delayed callback only if the script is still running, not cancelled, and its wait
     * command was not stop-requested, so stopAllCommands suppresses pending delayed callbacks.
     */
    private fun onCommandDelayed(callback: () -> Unit, cmdDelay: ArenaCommand) {
        if (!isRunning) return
        if (isCancelled) return
        if (!cmdDelay.isStopRequested()) {
            callback.invoke()
        }
    }

    /**
     * Hands the listener the command it was registered for, not the finish-signal payload; with a
     * null listener nothing happens.
     */
    private fun notifyCommandDone(
        listener: ((ArenaCommand) -> Unit)?,
        cmd: ArenaCommand,
        finished: ArenaCommand
    ) {
        listener?.invoke(cmd)
    }

    /**
     * Completion is reported only for event type 3; every other event type is ignored.
     */
    private fun onTransitionEvent(
        onFinish: (Boolean) -> Unit,
        state: SpineAnimationState,
        type: Int,
        entry: SpineTrackEntry,
        event: String
    ) {
        if (type == 3) onFinish.invoke(true)
    }

    /**
     * Attaches the actor to the obstacle and, if the obstacle yields a script, queues it as a
     * ScriptCommand through add(ScriptRunnable).
     */
    fun attachTo(target: ArenaObstacle) {
        target.attach(arenaActor)
        target.createScript()?.let { add(it) }
    }

    /**
     * Runs onPrepare first; with both the live and deferred queues empty the script finishes at
     * once, otherwise an ExitCommand carrying the current interrupted state is appended behind the
     * pending work.
     */
    protected open fun enqueueStop() {
        onPrepare()
        if (commandProcessor.isEmpty() && commandProcessor.deferredQueue.isEmpty()) {
            finish()
            return
        }
        val cmd = ExitCommand()
        cmd.interrupted = interrupted
        add(cmd)
    }

    open fun getStartDelay() = 0f

    open fun setSpeed(worldUnitsPerSecond: Float) {
        speed = worldUnitsPerSecond
    }

    @JvmOverloads
    open fun addPlay(name: String, loop: Boolean = false, enqueue: Boolean = false) {
        add(PlayCommand(name, loop, enqueue))
    }

    /**
     * Casts the actor's content on every read; it throws ClassCastException if the content is not
     * a SpineObject.
     */
    val spineObject: SpineObject
        get() {
            return actor.content as SpineObject
        }
    open protected fun isUninterruptible(): Boolean = false

    protected fun setInterrupted(v: Boolean) {
        interrupted = v
    }

    /**
     * Default answer once no sub-script has returned something other than PASS in resolveActivity.
     */
    protected open fun checkActivity(activityId: String): ActivityResult = ActivityResult.REJECT

    @get:JvmName("arenaActorValue")
    val arenaActor: ArenaActor
        get() = actor as ArenaActor

    fun getArenaActor(): ArenaActor = arenaActor

    protected open fun onPrepare() {
    }

    open fun onInit() {
    }

    /** Called when the script starts on its actor, after [onInit]. */
    protected open fun onActivated() {
    }

    /** Called when the script finishes. */
    protected open fun onDeactivated() {
    }

    /** Clean-up hook, called once when the script has finished. */
    protected open fun doDispose() {
    }

    /**
     * super.onDispose runs before the subclass clean-up hook.
     */
    override fun onDispose() {
        super.onDispose()
        doDispose()
    }

    /** A tap on the script's actor. */
    open fun onEventReceived(e: rs.lib.mp.pixi.TouchEvent) {
    }

    /** Queues [name] (a PlayCommand) under the names interactions play by. */
    open fun playAnimation(name: String) = addPlay(name)

    open fun playAnim(name: String) = addPlay(name)

    /** Queues [name] to follow what plays on the track. */
    open fun playNextAnim(name: String) = addPlay(name, false, true)

    /**
     * Setting the actor also refreshes nav, so child scripts handed an actor by
     * add(ScriptRunnable) get the same navigation graph.
     */
    override var actor: Actor
        get() = super.actor
        set(value) {
            super.actor = value
            nav = arenaActor.navGraph
        }

    protected fun addApproach(data: ApproachData) {
        approachList.add(data)
    }

    /**
     * Order matters: the subclass init and activation hooks run before the "appear" request is
     * posted, and a script that is already interrupted queues its stop right away.
     */
    override fun doStart() {
        super.doStart()
        onInit()
        onActivated()
        arenaActor.requestQueue.add(RequestQueue.Request("appear", this))
        if (isInterrupted) {
            enqueueStop()
        }
    }

    @JvmOverloads
    fun addCommand(cmd: ArenaCommand, l: ((ArenaCommand) -> Unit)? = null) = add(cmd, l)

    /**
     * enqueueScript and addTrackCommand both wrap the script in a ScriptCommand through
     * add(ScriptRunnable).
     */
    @JvmOverloads
    fun enqueueScript(script: ScriptRunnable, l: ((ArenaCommand) -> Unit)? = null) = add(script, l)

    @JvmOverloads
    fun addTrackCommand(script: ScriptRunnable, l: ((ArenaCommand) -> Unit)? = null) = add(script, l)

    /** addPlay under the names interactions queue a play by. */
    fun enqueuePlay(name: String) = addPlay(name)

    fun enqueueAnimation(name: String) = addPlay(name)

    /** Queues a play of a track animation ("walk/tracks/..."), as addPlay. */
    @JvmOverloads
    fun enqueueTrack(name: String, loop: Boolean = false, enqueue: Boolean = false) = addPlay(name, loop, enqueue)

    /**
     * Drops the commands that have not started yet and the running one (a hidden cat's walk around
     * the village), unless that is the callback running now.
     */
    fun clearCommands() {
        if (commandProcessor.currentCommand !is CallbackCommand) commandProcessor.cancelCurrent()
        commandProcessor.clear()
    }

    /** The command processor under the name interactions read it by. */
    val commandQueue: CommandProcessor
        get() = commandProcessor

    /** The actor under the name interactions read it by. */
    val view: ArenaActor
        get() = arenaActor

    /** enqueueStop under the name walk scripts finish by. */
    fun enqueueFinish() = enqueueStop()

    /** The actor is in the host [id] now (it takes it over from the script before). */
    fun takeHost(id: String) = arenaActor.enterHost(id)

    /** Queues [script]; [l] gets the script once it has finished. */
    @JvmOverloads
    fun addScript(script: ScriptRunnable, l: ((ScriptRunnable) -> Unit)? = null) = add(script) { l?.invoke(script) }

    /**
     * Queues [cmd] as a step of the script's way out (a walk-off, a pose); the stop itself comes
     * from enqueueStop()/enqueueFinish().
     */
    fun enqueueStop(cmd: ArenaCommand) {
        add(cmd)
    }

    /**
     * The listener is hooked once to the command's finish signal before queuing; while the
     * processor is processing, the command goes to the deferred queue so the queue being processed
     * is not changed underneath it.
     */
    fun add(cmd: ArenaCommand, l: ((ArenaCommand) -> Unit)? = null) {
        cmd.onFinishSignal.addOnce {
            notifyCommandDone(l, cmd, it)
        }
        if (commandProcessor.isProcessing()) {
            commandProcessor.addDeferred(cmd)
        } else {
            commandProcessor.add(cmd)
        }
    }

    /**
     * A child that finishes without being cancelled also finishes this script when the actor is
     * set to auto-finish.
     */
    override fun doChildFinish(subScript: ScriptRunnable) {
        super.doChildFinish(subScript)
        if (!subScript.isCancelled) {
            if (arenaActor.isAutoFinish) {
                finish()
            }
        }
    }

    open fun getDescription(y: Float, horizontal: Boolean): String? = null

    /**
     * Undoes doSetup and the tick work: drops the direction listener added in doSetup, detaches
     * listeners from the actor's current track entries, forgets approaches and clears the trace
     * line.
     */
    override fun doFinish() {
        super.doFinish()
        onDeactivated()
        p("[${landscapeView.landscape.id}] finish script: $scriptId for ${arenaActor.name}")
        arenaActor.onDirectionChange.remove(::onActorDirectionChange)
        for (entry in arenaActor.currentTrackEntries) {
            entry?.removeListener()
        }
        approachList.clear()
        traceView?.clear()
    }

    protected open fun onApproached(data: ApproachData) = Unit

    open fun onDirectionChanged(dir: Int) = Unit

    open fun getSpeed() = speed

    /**
     * Emptying the pairs limits track-time syncing to entries set up for the command that just
     * ended.
     */
    open fun onCommandFinished(c: ArenaCommand) {
        trackEntries.clear()
    }

    /**
     * Same as playAnimation with transitions enabled.
     */
    open fun runTransitionAnimations(
        cur: String,
        next: String,
        loop: Boolean,
        minAnimationTime: Float = Float.NaN,
        onFinish: (Boolean) -> Unit = {},
    ): SpineTrackEntry {
        return playAnimation(cur, next, loop, true, minAnimationTime, onFinish)
    }

    /**
     * For example, ("walk/left", 0) gives the actor's walkAnimationSpeed, ("walk/left", 1) gives
     * 1, and "rotation/..." on any track gives rotationScale.
     */
    open fun getAnimationSpeed(track: Int, name: String): Float {
        if (name.startsWith("walk/") && track == 0) {
            return arenaActor.walkAnimationSpeed
        } else if (name.startsWith("rotation/")) {
            return rotationScale
        }
        return 1f
    }

    protected fun playAnimation(
        cur: String, next: String,
        loop: Boolean, withTransitions: Boolean,
        minAnimationTime: Float,
        onFinish: (Boolean) -> Unit
    ): SpineTrackEntry {
        // When withTransitions is false, or there is no transition list, or its first animation is missing,
        // next plays directly on track 0. Otherwise every transition animation is queued in order,
        // and onFinish(true) fires from the last one's listener.
        val names = arenaActor.getTransitionAnimations(cur, next)
        // The list comes from arenaActor.getTransitionAnimations, not from this class's
        // getAnimationNames.
        var lastEntry: SpineTrackEntry?
        val currentEntry = arenaActor.currentTrackEntries[0]

        // Drops the listener of the entry now on track 0 so an earlier call's onFinish cannot fire
        // for this play.
        currentEntry?.removeListener()
        if (!withTransitions || names == null || !spineObject.state.hasAnimation(names[0])) {
            // On direct playback onFinish runs at once with !withTransitions, so callers always
            // get exactly one completion call.
            onFinish(!withTransitions)
            // getBlendDuration returns 0 while this flag is set, so a direct play without
            // transitions cuts without blending; the flag is reset right after.
            blendDisabled = !withTransitions
            lastEntry = arenaTrackPlayer.play(
                0,
                TrackEntryOptions(next, loop, false, false, 0f, minAnimationTime)
            )
            blendDisabled = false
        } else {
            // In this branch only the transition names are played; next itself is not queued and
            // loop is not used.
            lastEntry = null
            var minAnim = minAnimationTime
            var enqueue = false
            // For names [a, b, c]: a replaces the track with minAnimationTime, then b and c are
            // enqueued with a 0.04 minimum each, and the listener goes on c.
            for (aniName in names) {
                lastEntry = arenaTrackPlayer.play(
                    0,
                    TrackEntryOptions(aniName, false, enqueue, false, 0f, minAnim)
                )
                minAnim = 0.04f
                enqueue = true
            }

            // names[0] was read above, so the list is non-empty and lastEntry is set.
            checkNotNull(lastEntry).setListener { state, type, trackEntry, event ->
                onTransitionEvent(onFinish, state, type, trackEntry, event)
            }

        }

        return lastEntry
    }

    /**
     * An actor-level transition override wins; otherwise the resolved "turn" animation is used
     * when both cur and next are directional, e.g. two directional walk animations, and null
     * otherwise.
     */
    open fun getAnimationNames(cur: String, next: String): Array<String>? {
        var res: Array<String>? = arenaActor.transitionOverride?.animationName?.let { arrayOf(it) }
        if (res == null) {
            if (arenaActor.directionalAnimations.contains(cur) && arenaActor.directionalAnimations.contains(next)) {
                res = arrayOf(arenaActor.resolveAnimation("turn"))
            }
        }
        return res
    }

    /**
     * With moveMode "walk": cur "" gives 0, cur "walk/left_flip_x" gives 0, cur "rotation/a" to
     * next "rotation/b" gives 0, and cur "idle" gives 0.25.
     */
    open fun getBlendDuration(cur: String, next: String): Float {
        if (blendDisabled) return 0f
        if (cur == "") return 0f
        else if (cur.startsWith(arenaActor.moveMode + "/") && cur.contains("_flip_")) return 0f
        else if (cur.startsWith("rotation/") && next.startsWith("rotation/")) return 0f
        return 0.25f
    }

    fun setFlags(f: Int) {
        flags = f
    }

    fun getFlags() = flags

    /**
     * UInt.toInt keeps the bit pattern, so UInt and Int flags share one bit set.
     */
    fun setFlags(f: UInt) = setFlags(f.toInt())

    fun hasFlag(flag: UInt): Boolean = hasFlag(flag.toInt())

    /**
     * Command teardown comes before super.finish; the actor's busy state is only released when
     * this script is the actor's current script.
     */
    override fun finish() {
        if (endAnimation != null || startAnimation != null) {
            arenaActor.clearStartEndAnimations()
        }
        commandProcessor.cancelCurrent()
        commandProcessor.clear()

        if (arenaActor.script == this) {
            val actor = arenaActor.name
            val isCancelled = isCancelled
            p("finish for $actor, this=$this, isCancelled=$isCancelled")

            arenaActor.setBusy(false)
        }
        super.finish()
    }

    /**
     * A child ScriptArenaActor gets this actor, and with it nav. In both branches the listener
     * reaches the command only through the ScriptCommand constructor, since add(cmd) is called
     * without one.
     */
    fun add(script: ScriptRunnable, l: ((ArenaCommand) -> Unit)? = null) {
        if (script is ScriptArenaActor && hasActor()) {
            script.actor = actor
        }
        val cmd = ScriptCommand(script, l)
        if (commandProcessor.isProcessing()) {
            commandProcessor.addDeferred(cmd)
        } else {
            add(cmd)
        }
    }

    fun setEndAnimation(endAnimation: String?) {
        this.endAnimation = endAnimation
    }

    fun getEndAnimation(): String? = endAnimation

    /**
     * Through enqueueCommand, so the script starts processing at once when the queue is empty.
     */
    fun run(script: ScriptRunnable, l: ((ArenaCommand) -> Unit)? = null) {
        enqueueCommand(ScriptCommand(script, l))
    }

    fun setStartAnimation(startAnimation: String?) {
        this.startAnimation = startAnimation
    }

    fun hasFlag(flag: Int): Boolean {
        return (flag and flags) != 0
    }

    /**
     * Used by abort, stopAllCommands and tryExit to wind the script down: it is ignored when
     * interrupted, otherwise deferred commands are dropped and an exit is queued or the script
     * finishes.
     */
    override fun onStart() {
        if (isInterrupted) return
        super.onStart()

        commandProcessor.deferredQueue.clear()
        enqueueStop()
    }

    /**
     * Resets the playback override and speed, resyncs the direction once, then subscribes so later
     * direction changes resync via onActorDirectionChange.
     */
    override fun doSetup() {
        super.doSetup()
        startAnimation?.let { arenaActor.setStartAnimation(it) }
        endAnimation?.let { arenaActor.setEndAnimation(it) }
        arenaActor.setAnimationOverride(null)
        arenaActor.setPlaybackSpeed(1f)
        setActorDirection(actor.direction)
        actor.onDirectionChange.add(::onActorDirectionChange)
    }

    val actorState: ArenaActorState
        get() = arenaActor.actorState

    val sceneBounds
        get() = actorState.sceneBounds

    val requestQueue
        get() = actorState.requestQueue

    @get:JvmName("animationProviderValue")
    val animationProvider: AnimationProvider
        get() = actorState.animationProvider

    fun getAnimationProvider(): AnimationProvider = animationProvider

    fun animationProvider(): AnimationProvider = animationProvider

    val landscapeView
        get() = arenaActor.landscapeView

    val renderContext
        get() = landscapeView.renderContext

    fun getDisplayContainer(): DisplayContainer = actorState.container

    /**
     * A new vector on each read: (worldX, worldZ) minus offset.
     */
    val worldPosition: Vector2
        get() = Vector2(actor.worldX, actor.worldZ).sub(offset)

    @get:JvmName("navigationValue")
    val navigation: NavGraph get() = nav

    fun getNavigation(): NavGraph = nav

    /**
     * l is in milliseconds; the command processor receives seconds.
     */
    override fun doTick(l: Long) {
        val dt = l.toFloat()
        val dtSeconds = dt / 1000
        elapsedMs += l
        // Records actor and skeleton state in ErrorReporter and throws IllegalStateException
        // before any tick work runs.
        if (actor.isDisposed || !spineObject.isLoaded || spineObject.skeletonHandle == -1) {
            val obj = spineObject
            val reporter = ErrorReporter
            reporter.putBoolean("actor.isDisposed", actor.isDisposed)
            reporter.putBoolean("actor.isOnStage", actor.isOnStage)
            reporter.putBoolean("obj.isLoaded", obj.isLoaded)
            reporter.putBoolean("obj.isDisposed", obj.isDisposed)
            reporter.putInt("obj.handle", obj.skeletonHandle)
            reporter.putString("name", actor.name)
            reporter.putString("script.id", scriptId)
            error("actor is disposed or obj is NOT loaded")
        }
        super.doTick(l)
        if (suspended) {
            return
        }
        arenaActor.beforeScriptTick()
        // While a sub-script is running, this script's own commands are not ticked.
        if (subScript == null) {
            commandProcessor.tick(dtSeconds)
        }

        // position trace
        cacheTimer += l
        val traceView = traceView
        // A sample at least every 200 ms with 30 kept spans about six seconds; x is projected from
        // (x, z), y from (0, z).
        if (traceView != null && cacheTimer >= 200) {
            positionHistory.add(worldPosition)
            if (positionHistory.size > 30) positionHistory.removeAt(0)
            cacheTimer = 0L
            traceView.setPoints(Array(positionHistory.size) {
                positionHistory[it].let { point ->
                    Vector2(
                        renderContext.projector.projectX(point.data[0], point.data[1]),
                        renderContext.projector.projectY(0f, point.data[1])
                    )
                }
            })
            // Orange with alpha sqrt(i / size): with 30 points the oldest is fully transparent and
            // point 15 is about 0.71.
            traceView.setColors(Array(positionHistory.size) {
                val a = 1f
                val g = 0.5f
                Vector4(a, g, 0f, sqrt(it.toFloat() / positionHistory.size))
            })
        }

        // keep paired track entries in sync with the current one
        val currentEntry = spineObject.state.getCurrent(0)
        if (currentEntry != null) {
            for (pair in trackEntries) {
                if (pair.first == currentEntry) {
                    pair.second.trackTime = pair.first.trackTime
                }
            }
        }
        updateApproaches()
        arenaActor.afterScriptTick()
    }

    /**
     * Finds each target by name in the display container, retrying every tick while none is found
     * or it is not a SpineActor; unloaded targets are skipped and keep their previous inside
     * state.
     */
    private fun updateApproaches() {
        // check approaches
        for (d in approachList) {
            if (d.cachedActor == null) {
                val child = getDisplayContainer().getChildByNameOrNull(d.actorName)

                d.cachedActor = child as? SpineActor
            }

            val approached = d.cachedActor
            if (approached == null || !approached.spineObject.isLoaded) {
                continue
            }
            val offset = Vector2(approached.worldX, approached.worldZ).sub(worldPosition)
            // Squared distances avoid a square root: an offset of (3, 4) with dist 5 gives 25 <=
            // 25, which counts as inside.
            val inside = offset.data[0] * offset.data[0] + offset.data[1] * offset.data[1] <= d.dist * d.dist
            if (inside) {
                // onApproached fires only on the outside-to-inside edge, and approachCount rises
                // after the callback, so the callback sees the previous count.
                if (!d.isInside) {
                    d.isInside = true
                    onApproached(d)
                    d.approachCount = d.approachCount + 1
                }
            } else {
                d.isInside = false
            }
        }
    }

    /**
     * Image-space offset from src to dst, i.e. the projection of dst minus the projection of src.
     */
    fun getOffsetBetween(srcWS: Vector2, dstWS: Vector2): Vector2 {
        return toImageSpace(dstWS).sub(toImageSpace(srcWS))
    }

    fun toImageSpace(posWS: Vector2): Vector2 {
        // A z below 1e-6 is logged and clamped in the caller's own vector before projecting at
        // height 0.
        if (posWS.data[1] < 1E-6f) {
            severe("${actor.name}.toImageSpace() z is too small: ${posWS.data[1]}. worldZ=${actor.worldZ}")
            posWS.data[1] = 1E-6f
        }
        return landscapeView.projector.project(Vector3(posWS.data[0], 0f, posWS.data[1]))
    }

    fun toImageSpace(posWS: Vector3): Vector2 {
        if (posWS.data[2] < 1E-6f) {
            severe("${actor.name}.toImageSpace() z is too small: ${posWS.data[2]}. worldZ=${actor.worldZ}")
            posWS.data[2] = 1E-6f
        }
        return landscapeView.projector.project(posWS)
    }

    /**
     * Depth comes from the projector's screen-y lookup, then x and y are unprojected at that
     * depth.
     */
    fun toWorldSpace(posIS: Vector2): Vector3 {
        return toWorldSpace(posIS, landscapeView.projector.findZForScreenY(posIS.data[1]))
    }

    fun toWorldSpace(posIS: Vector2, f: Float): Vector3 {
        return Vector3(
            landscapeView.projector.unprojectX(posIS.data[0], f),
            landscapeView.projector.unprojectY(posIS.data[1], f),
            f
        )
    }

    protected open fun onAiEnd() {
    }

    /**
     * Throws IllegalStateException with no interaction; onAiEnd runs only when the interaction is
     * unfinished and the actor is not disposed.
     */
    fun extractAI() {
        if (MpLogger.rd && (debug || arenaActor.isDebug)) p("=== ${actor.name}: extractAI")
        val interaction = checkNotNull(interaction)
        if (!interaction.isFinished() && !actor.isDisposed) onAiEnd()
        aiFunc = null
        this.interaction = null
    }

    /**
     * Writes the actor's direction back through setActorDirection, then tells subclasses that the
     * direction was synced.
     */
    private fun onActorDirectionChange() {
        setActorDirection(actor.direction)
        onDirectionSynced(true)
    }

    open fun onDirectionSynced(z: Boolean) {

    }

    /**
     * Elliptical falloff centred at (-1000, 650) with half-widths 530 in x and 125 in z, peaking
     * at 25. At x = -735, z = 650: v1 = 0.5, influence 0.75, smoothed 0.84375, result about 21.1;
     * at x = -470 it is 0.
     */
    fun getInfluenceAt(pos: Vector2): Float {
        val v1 = (pos.data[0] + 1000f) / 530f
        val v2 = (pos.data[1] - 650) / 125f
        val influence = 1f - v1 * v1 - v2 * v2
        val clampedInfluence = max(influence, 0f)
        // smoothstep falloff
        val smoothedInfluence = clampedInfluence * clampedInfluence * (3f - 2f * clampedInfluence)
        val s = 25f
        return smoothedInfluence * s
    }

    protected open fun onReset() = Unit

    fun tickInteraction() {
        onReset()
    }

    /**
     * A child ScriptArenaActor is wound down via onStart, then both queues are emptied; unlike
     * clearCommands and finish, there is no cancelCurrent call here.
     */
    fun abort() {
        subScript?.let {
            if (it is ScriptArenaActor) {
                it.onStart()
            }
        }
        commandProcessor.deferredQueue.clear()

        commandProcessor.clear()
    }

    /**
     * Commands are marked stop-requested rather than removed, so they end through their own
     * handling, and delayed callbacks tied to them are suppressed.
     */
    fun stopAllCommands() {
        commandProcessor.deferredQueue.clear()

        for (command in commandProcessor.pendingCommands) {
            command.setStopRequested(true)
        }

        for (command in commandProcessor.activeCommands) {
            command.setStopRequested(true)
        }
        subScript?.onStart()
    }

    /**
     * The request is passed down the chain of nested scripts first; the first answer other than
     * PASS wins, and otherwise this script's checkActivity decides.
     */
    open fun resolveActivity(activity: String): ActivityResult {
        val script = subScript
        if (script is ScriptArenaActor) {
            val result = script.resolveActivity(activity)
            if (result != ActivityResult.PASS) {
                return result
            }
        }
        return checkActivity(activity)
    }

    fun stopMovement() {
        arenaActor.stopMoving()
    }

    fun enqueueCommand(cmd: ArenaCommand) {
        // A busy processor queues the command; an empty one processes it immediately.
        if (!commandProcessor.isEmpty()) { add(cmd); return }
        // add is bypassed here, so no finish listener is attached.
        commandProcessor.add(cmd)
        commandProcessor.process()
    }

    /**
     * onPauseChanged fires only on an actual change.
     */
    fun setPaused(b: Boolean) {
        if (this.paused == b) return
        this.paused = b
        onPauseChanged(b)
    }

    fun isPaused(): Boolean = paused

    @get:JvmName("isPausedValue")
    val isPaused: Boolean
        get() = paused

    /** Called by setPaused when the value changes. */
    protected open fun onPauseChanged(paused: Boolean) {
    }

    fun addWait(ms: Long) {
        add(WaitCommand(ms))
    }

    /**
     * The callback rides on a WaitCommand's finish signal and is filtered by onCommandDelayed.
     */
    fun addDelayedCommand(delayMs: Long, callback: () -> Unit) {
        val waitCommand: ArenaCommand = WaitCommand(delayMs)
        waitCommand.onFinishSignal.addOnce {
            onCommandDelayed(callback, it)
        }
        add(waitCommand)
    }

    @JvmOverloads
    fun addPlayBlended(name: String, loop: Boolean = false, enqueue: Boolean = false) {
        add(PlayBlendedCommand(name, loop, enqueue))
    }

    /**
     * Like add, but no finish listener is attached to the callback command.
     */
    fun enqueueCallback(callback: (ArenaCommand) -> Unit) {
        val c = CallbackCommand(callback)
        if (commandProcessor.isProcessing()) {
            commandProcessor.addDeferred(c)
        } else {
            commandProcessor.add(c)
        }
    }

    protected fun moveToWorld(worldPos: Vector2) {
        moveTo(worldPos.data[0], worldPos.data[1])
    }

    /**
     * Stops any movement first so the teleport is not overridden by an ongoing move.
     */
    protected fun moveTo(worldX: Float, worldZ: Float) {
        stopMovement()
        actor.worldX = worldX
        actor.worldZ = worldZ
    }

    protected fun moveToNodeOffset(i: Int, offset: Vector2) {
        spawn(i, offset.data[0], offset.data[1])
    }

    /**
     * Places the actor at the node's position plus (dx, dy) in world x/z.
     */
    @JvmOverloads
    protected fun spawn(i: Int, dx: Float = 0.0f, dy: Float = 0.0f) {
        stopMovement()
        val node = nav.getNode(i)
        val p = node.position

        actor.worldX = p.data[0] + dx
        actor.worldZ = p.data[1] + dy
    }

    /**
     * onSuspendedChanged fires only on an actual change.
     */
    fun setSuspended(b: Boolean) {
        if (suspended == b) return
        suspended = b
        onSuspendedChanged(b)
    }

    /** Called by setSuspended when the value changes. */
    protected open fun onSuspendedChanged(paused: Boolean) {
    }

    open fun getOwner(): ArenaObstacle? = owner

    fun setNeedsUpdate(b: Boolean) {
        needsUpdate = b
    }

    fun setExitRequested(b: Boolean) {
        exitRequested = b
    }

    fun isExitRequested(): Boolean = exitRequested

    /**
     * Assigning the interaction starts it if it has not started yet; the previous function is
     * simply replaced.
     */
    fun injectAI(interaction: Interaction, func: (ArenaCommand) -> Unit) {
        if (MpLogger.rd && (debug || arenaActor.isDebug)) p("=== ${actor.name}: injectAI")
        this.interaction = interaction
        aiFunc = func
    }

    /**
     * Only the same function instance that was injected can release the AI; any other returns
     * false with nothing changed.
     */
    fun releaseAI(func: (ArenaCommand) -> Unit): Boolean {
        if (aiFunc != func) return false

        extractAI()
        return true
    }

    /**
     * Checks run in order: pending update, exit flag, uninterruptible, then the parent chain; the
     * outermost script reports actor.exited(), and every path ends in true.
     */
    fun tryExit(): Boolean {
        if (needsUpdate) {
            onStart()
        }

        if (exitRequested) return true

        if (isUninterruptible()) return true

        val script = parent
        if (script is ScriptArenaActor) {
            return script.tryExit()
        } else {
            actor.exited()
            return true
        }

    }

    /**
     * Move mode and speed change together; startWalking mirrors this with walk values.
     */
    fun startRunning() {
        arenaActor.selectMoveMode("run")
        setSpeed(arenaActor.runSpeed)
    }

    fun startWalking() {
        arenaActor.selectMoveMode("walk")
        setSpeed(arenaActor.walkSpeed)
    }

    val isRunMode: Boolean
        get() = arenaActor.moveMode == "run"

    val actorDirection: Int
        get() = arenaActor.direction

    /**
     * Both the property and setDirection2 write the actor's direction through setActorDirection.
     */
    @set:JvmName("setDirection2Value")
    var direction2: Int
        get() = actorDirection
        set(value) = setActorDirection(value)

    /** The call form of direction2 (Java and Kotlin callers). */
    fun setDirection2(direction: Int) = setActorDirection(direction)

    fun setActorDirection(direction: Int) {
        arenaActor.direction = direction
    }

    protected fun getLocationId(): String = renderContext.context.timeContext.locationId

    /**
     * Guards against runaway think calls: after 200 calls within one clock second the actor and
     * script ids go to ErrorReporter, and the first call in a new second resets the count to 0, so
     * the 303rd call within one second throws.
     */
    open fun think() {
        if (!isInterrupted) {
            if (!shouldSkipThink()) onThink()
            if (thinkCount > 200) {
                val reporter = ErrorReporter
                reporter.putString("Actor.name", actor.name)
                reporter.putString("Script.id", scriptId)
                if (thinkCount > 300) {
                    error("Too many thinkings, looks like an infinite loop.")
                }
            }
            thinkCount++
            val second = Clock.currentTimeMillis() / 1000L
            if (thinkSecond != second) {
                thinkSecond = second
                thinkCount = 0L
            }
        }
    }

    /** The queue ran dry: by default the script idles ([doIdle], [doLoop]), which may add commands. */
    protected open fun onThink() {
        doIdle()
        doLoop()
    }

    protected open fun doIdle() {}

    protected open fun doLoop() {}

    protected open fun shouldSkipThink(): Boolean = false

    protected val isBlocked: Boolean
        get() = arenaActor.isBlocked

    protected val isIdle: Boolean
        get() = arenaActor.isIdle

    /**
     * An exclusive request on the request queue, owned by this script.
     */
    inner class TypedEvent(type: String) :
        RequestQueue.Request(type, this@ScriptArenaActor, isExclusive = true)

    @get:JvmName("elapsedSecondsValue")
    val elapsedSeconds: Float get() = elapsedMs / 1000f

    fun getElapsedSeconds(): Float = elapsedSeconds

    override fun toString(): String {
        return "ScriptArenaActor, id=$scriptId"
    }

    /**
     * Approach target and radius; cachedActor and isInside are maintained by updateApproaches, and
     * approachCount counts entries into the radius.
     */
    data class ApproachData(
        val actorName: String,
        var cachedActor: SpineActor? = null,
        val dist: Float,
        var approachCount: Int = 0,
        var isInside: Boolean = false,
    ) {
        /** The radius under the names scripts pass it by. */
        constructor(actorName: String, distance: Float, approachCount: Int = 0) : this(actorName, null, distance, approachCount)

        /**
         * Starts with the given inside state and a zero count, so an initially true isInside
         * suppresses the first onApproached until the target has left once.
         */
        constructor(actorName: String, approachDistance: Float, isInside: Boolean = false) : this(actorName, null, approachDistance, 0, isInside)
    }

    companion object
}
