package yo.nativeland.village.cat

import rs.core.service.ErrorReporter
import rs.lib.mp.gl.actor.Actor
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ScriptCommand
import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable
import yo.nativeland.village.interactions.BaseInteraction
import yo.lib.mp.gl.landscape.arena.ActivityReply
import yo.lib.mp.gl.landscape.arena.ActivityResult
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.nativeland.village.VillageArena
import yo.nativeland.village.animal.AnimalScript
import kotlin.math.abs
import kotlin.math.exp
import kotlin.random.Random

abstract class CatScript(id: String) : AnimalScript(id) {

    private var zBase = 0f
    private var zSmoothTimeLeft = 0f

    init {
        actionCommand.setSpeed(2f)
    }

    override fun doDispose() {
        super.doDispose()
        // Drops every post-update listener on the spine object so none outlive this script.
        spineObject.onPostUpdate.removeAll()

    }

    override fun doStart() {
        super.doStart()
        // Each start picks a speed in [0.9, 1.1), so several cats don't animate in lockstep.
        arenaActor.setAnimationSpeed(0.9f + Random.nextFloat() * 0.2f)
    }

    override fun doTick(elapsed: Long) {
        super.doTick(elapsed)
        // elapsed is in milliseconds; 16 ms gives delta 0.016 s.
        val delta = elapsed * 0.001f
        // Only reported, not clamped; the cat keeps its position.
        if (abs(actor.worldX) > 3000f) {
            ErrorReporter.setValue("cat.worldX", actor.worldX)
            ErrorReporter.logError("Cat.x more than expected")
        }

        // Easing runs only while time remains. Each tick shrinks the gap to zBase by
        // exp(-2·delta), so 0.5 s leaves about 37%.
        if (zSmoothTimeLeft > 0) {
            zSmoothTimeLeft -= delta
            // Exponentially ease worldZ towards zBase
            actor.worldZ = zBase + (actor.worldZ - zBase) * exp(-delta * 2f)
        }
    }

    @get:JvmName("catValue")
    val cat: Cat
        get() = actor as Cat

    fun getScriptCat(): Cat = cat

    /** The cat scripts' names for the queue and the arena. */
    val skeletonActor: Cat get() = cat
    val village: VillageArena get() = villageArena
    fun runCommand(cmd: ArenaCommand) = add(cmd)
    fun runCommand(script: ScriptRunnable) = add(script)
    fun runAnimation(name: String) = addPlay(name)
    fun addAnimation(name: String) = addPlay(name)

    /** Scripts queued on this one before it had its actor get it with it. */
    override var actor: Actor
        get() = super.actor
        set(value) {
            super.actor = value
            for (cmd in commandProcessor.pendingCommands) {
                val child = (cmd as? ScriptCommand)?.child
                if (child is ScriptArenaActor && !child.hasActor()) child.actor = value
            }
        }

    /*
     * The hooks of the cat scripts. A cat script starts with doInit (before doStart, which waits
     * until what doInit queued has run), then its onStart and placeActor (after doStart); while
     * nothing is queued it thinks (onThink, by default onNextStep); each tick calls doTick(); it
     * answers activity requests by onActivityRequest, may keep the cat when the cat walks out of
     * the view (onExit) and hears its end (onFinish).
     */
    private var inStartHook = false
    private var startHookDone = false
    private var startPoint = Vector2(0f, 0f)

    private var initQueued = false

    override fun doSetup() {
        super.doSetup()
        val queued = commandProcessor.pendingCommands.size
        doInit()
        initQueued = commandProcessor.pendingCommands.size > queued
    }

    /** What doInit queued (a pose, the entry into an activity) has run by doStart. */
    override fun afterSetup(begin: () -> Unit) = if (initQueued) enqueueCallback { begin() } else begin()

    override fun start() {
        super.start()
        if (startHookDone || !isRunning) return
        startHookDone = true
        startPoint = Vector2(actor.worldX, actor.worldZ)
        inStartHook = true
        try {
            onStart()
        } finally {
            inStartHook = false
        }
        if (isRunning) placeActor()
    }

    /** At start: the cat scripts' start hook; later: the stop request of ScriptArenaActor. */
    override fun onStart() {
        if (inStartHook) return
        super.onStart()
    }

    protected open fun doInit() {
    }

    /** Puts the cat where the script happens; called when it starts. */
    protected open fun placeActor() {
    }

    protected open fun doTick() {
    }

    override fun onTick(dt: Long) {
        super.onTick(dt)
        doTick()
    }

    override fun onThink() {
        super.onThink()
        onNextStep()
    }

    /** Queues what the cat does next. */
    protected open fun onNextStep() {
    }

    /**
     * A think that adds nothing ends a script; a part script of an interaction (KnittingInteraction's
     * CatKnit, when grandma is already knitting) waits instead while the cat and a villager are in
     * its activity, until the interaction takes it in (grandma's scene does on her next stitch).
     */
    override fun think() {
        super.think()
        if (!isRunning || aiFunc != null || !commandProcessor.isEmpty() || !commandProcessor.deferredQueue.isEmpty()) return
        val current = cat.activity ?: return
        val arena = villageArena
        if (BaseInteraction.isPart(this) && cat.isActivityPending(current) &&
            (arena.grandma.isActivityPending(current) || arena.grandpa.isActivityPending(current))) addWait(100)
    }

    /** The cat walked out of the view; true keeps it (the script goes on). */
    protected open fun onExit(): Boolean = false

    internal fun handleExit(): Boolean = onExit()

    override fun checkActivity(activityId: String): ActivityResult = onActivityRequest(activityId)

    protected open fun onActivityRequest(activityId: String): ActivityReply = ActivityReply.REJECT

    override fun finish() {
        val wasRunning = isRunning
        super.finish()
        if (wasRunning) onFinish()
    }

    protected open fun onFinish() {
    }

    var isCancellable = true
        private set

    fun setCancellable(value: Boolean) {
        isCancellable = value
    }

    /** Where the cat stood (x, z) when the script started. */
    fun getStartPoint(): Vector2 = startPoint.copy()

    /** Holds the cat busy (nothing else takes it). */
    fun busy() = arenaActor.setBusy(true)

    /** Seconds the script has been running (infinite before it starts). */
    fun getIdleTimeSecondsOrInf(): Float = if (isStarted) elapsedSeconds else Float.POSITIVE_INFINITY

    /** The value an interaction request carries; the answering scripts read none, so 0. */
    val location: Int
        get() = 0

    fun hasOption(option: Int): Boolean = hasFlag(option)

    /** Runs [script] next, then [then] with it once it has ended. */
    fun runCommandThen(script: ScriptRunnable, then: (ScriptRunnable) -> Unit) = add(script) { then(script) }

    /** The cat walks off the view to [spot] and comes back into it facing [direction]; then [then]. */
    fun walkToSpot(spot: ArenaLevel.LevelId, direction: Int, then: () -> Unit) {
        addOffscreenWalking(spot, direction) {
            animal.isVisible = true
            animal.placeAtEdge()
            then()
        }
    }

    /** An obstacle ahead that leads to another level, if any. */
    fun findRandomTarget(): ArenaObstacle? = pickRandomOffscreenMotion()

    /** The script ends when the cat sits (the cat fight asks it to stop then). */
    var finishOnSit = false

    fun requestPose(pose: yo.nativeland.village.animal.AnimalPose) = playPose(pose)

    /** Joins [interaction]: it takes the script's turns from now on. */
    fun setInteraction(interaction: yo.nativeland.village.interactions.BaseInteraction) = interaction.join(this)

    /** [script] runs in place of the rest of this one, which then ends. */
    fun switchTo(script: ScriptRunnable) {
        clearCommands()
        add(script)
        enqueueStop()
    }

    fun replaceWith(script: ScriptRunnable) = switchTo(script)

    fun complete() = finish()

    fun addTarget(script: ScriptRunnable) = add(script)

    override fun getBlendDuration(cur: String, next: String): Float {
        if (cur == "walk/0" && next == "walk/turn") return 0.1f
        if (cur == "run/0" && next == "run/turn") return 0.1f
        if (cur.startsWith("idle/") && next == "walk/start") return 0.3f
        if (cur == "walk/stop" && next.startsWith("idle/")) return 0.4f
        if (cur == "walk/0" && next.startsWith("idle/")) return 0.25f
        if (cur.startsWith("idle/") && next == "walk/0") return 0.25f
        // These two scene endings cut with no blend whatever follows; other pairs fall back to the
        // base duration.
        if (cur == "scene/grandma_pet/end") return 0f
        if (cur == "grandpa/fisher/fishing_busted") return 0f

        return super.getBlendDuration(cur, next)
    }
}
