package yo.lib.mp.gl.landscape.arena

import rs.lib.mp.geom.NavGraph
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor

/**
 * An actor of an arena: a skeleton that runs arena scripts (ScriptArenaActor) and walks on the
 * arena's navigation graph.
 */
open class ArenaActor(val actorState: ArenaActorState) : SpineActor(actorState.landscapeView, actorState.spineManager) {
    /** A finished child script ends its parent script too. */
    var isAutoFinish = false
    var isDebug = false
    var isBlocked = false
    var isBusy = false
        private set

    /** The distance the actor still walks toward the side it faces; NaN when it stands. */
    var targetX = Float.NaN

    /** Speed factor of walk animations on track 0. */
    var walkAnimationSpeed = 1f

    /** Factor on the time scale of every animation a script plays. */
    var playbackSpeed = 1f
        private set

    /** Animations that exist for both directions; between two of them the actor turns. */
    var directionalAnimations: Set<String> = emptySet()

    var transitionOverride: AnimationOverride? = null
        private set

    /** The level the actor walks on; undefined when it is on none. */
    @set:JvmName("levelIdValue")
    var levelId: ArenaLevel.LevelId = ArenaLevel.LevelId.none()

    /** The walk angle (Angle8Util index) the actor faces. */
    var angle8 = 0

    /** The leg that leads the next step (a direction, 0 for none), and what the walk cycle knows of legs and steps. */
    var leadingLeg = 0
    var hasLegs = false
    var legsEnabled = false
    var hasSteps = false
    var startStepLengths: Map<*, *>? = null
    var stopStepLengths: Map<*, *>? = null

    /** The host (a place it went into, e.g. a kennel) the actor is in; null for none. */
    var hostId: String? = null
        private set

    val skeletonBody = yo.lib.mp.gl.landscape.parts.skeleton.SkeletonBody()

    private var startAnimation: String? = null
    private var endAnimation: String? = null

    val navGraph: NavGraph
        get() = actorState.getGraphBounds()

    val requestQueue: RequestQueue
        get() = actorState.requestQueue

    /** "walk" or "run". */
    val moveMode: String
        get() = walkType

    /** The entries now on the tracks, by track index. */
    val currentTrackEntries: Array<SpineTrackEntry?>
        get() = animTracks

    val trackEntries: Array<SpineTrackEntry?>
        get() = animTracks

    /** Not running a script. */
    val isIdle: Boolean
        get() = script?.isRunning != true

    fun selectMoveMode(mode: String) {
        walkType = mode
    }

    fun setMode(mode: String) = selectMoveMode(mode)

    fun setWalkAnimation(name: String) = selectMoveMode(name)

    /** In the arena's display container. */
    fun isInArena(): Boolean = parent === actorState.container

    fun addToArena() {
        if (!isInArena()) attachToParent()
    }

    /** Puts the actor into its display parent: the arena's container. */
    open fun attachToParent() {
        actorState.container.addChild(this)
    }

    /** Puts the actor into the arena. */
    open fun attach() {
        addToArena()
    }

    /** The arena under the name actors read it by. */
    val landscapePart: ArenaActorState
        get() = actorState

    /** Runs [callback] with this actor once its skeleton has loaded (loading it if needed). */
    fun whenLoaded(callback: (ArenaActor) -> Unit): rs.core.task.Task? = loadAsync { callback(this) }

    /** The world x of the view's edge on [side] (1 left, 2 right) at the actor's depth. */
    fun getEdgeX(side: Int): Float = actorState.getEdge(side, worldZ)

    fun edgeWorldX(side: Int): Float = getEdgeX(side)

    /** The level the actor walks on, under the name scenes set it by; setting it puts the actor on the level's line. */
    var levelSpot: ArenaLevel.LevelId
        get() = levelId
        set(value) {
            levelId = value
            worldZ = actorState.getVillageMap()?.findLevel(value)?.baseY ?: worldZ
        }

    /** Back to the setup pose with no animation on any track (when loaded). */
    fun resetPose() {
        if (isLoaded) resetAnimations()
    }

    /** Drops what an interaction left on the actor: its release lock and its activity. */
    fun clearState() {
        if (releaseFlag.value) releaseActor()
        finishActivity()
    }

    /** How far (world units) past the view's edge the actor may go before it counts as gone. */
    var maxDistance = Float.NaN
        private set

    @JvmName("setMaxDistanceFun") fun setMaxDistance(value: Float) {
        maxDistance = value
    }

    /** The actor's depth within the landscape's depth range: 0 near .. 1 far. */
    fun getDistanceFactor(): Float {
        val range = landscapeView.depthRange
        return ((worldZ - range.near) / (range.far - range.near)).coerceIn(0f, 1f)
    }

    /** How far a UFO's beam has lifted the actor, 0..1; NaN when none. */
    var abductionProgress = Float.NaN
        private set

    @JvmName("setAbductionProgressFun") fun setAbductionProgress(value: Float) {
        abductionProgress = value
    }

    /** In the arena and started (shown by its script). */
    fun isInScene(): Boolean = isInArena() && isStarted

    /** The bounds the animation bounds are read from. */
    protected open fun computeBounds(): Rectangle = super.getAnimationBounds()

    override fun getAnimationBounds(): Rectangle = computeBounds()

    /** The skin of the actor's third layer (e.g. a trailer's). */
    open fun getSkin3(): String = skin ?: ""

    /** A tap on the actor goes to its running arena script. */
    override fun doTap(e: rs.lib.mp.pixi.TouchEvent) {
        (script as? ScriptArenaActor)?.onEventReceived(e)
    }

    /** The end of reset(). */
    protected open fun doReset() {
    }

    /** Puts the actor into the arena for a scene. */
    open fun prepareForScene() {
        addToArena()
    }

    fun enterHost(id: String) {
        hostId = id
    }

    fun exitHost() {
        hostId = null
    }

    /** The move mode under the name walk commands read it by. */
    val gait: String
        get() = walkType

    /** The animation names now on the tracks. */
    val animationNames: Array<String>
        get() = animNames

    /** The animation of the current move mode. */
    val moveAnimation: String
        get() = walkType

    val canTurn: Boolean
        get() = hasTurnAnimations

    /** Loaded and placed in the arena. */
    val isSpawned: Boolean
        get() = isLoaded && parent != null

    val isMoving: Boolean
        get() = !targetX.isNaN() || vx != 0f

    /** Puts the actor on the level [id]: on its line (worldZ = its baseY) when the arena has that level. */
    fun setLevelId(id: ArenaLevel.LevelId) {
        levelSpot = id
    }

    /** The level the actor walks on (its ground path). */
    val path: ArenaLevel
        get() = checkNotNull(actorState.getVillageMap()) { "arena has no levels" }.requireLevel(levelId)

    fun animationName(name: String): String = resolveAnimation(name)

    /** The key of a step length table for a walk in [direction]. */
    fun legKey(direction: Int): Any = direction

    /** The leg that leads a step toward [direction]. */
    fun getLeg(direction: Int): Int = direction

    /** The distance walked in [duration] seconds at the current walk speed. */
    fun getStepLength(duration: Float): Float = walkSpeed * speedScale * duration

    /** The distance the actor moves while [animationName] plays once. */
    fun getMoveDistance(animationName: String): Float =
        spineObject.state.getAnimationDuration(animationName) * getAnimationSpeed(animationName, 0f)

    /** Called before a walk command moves the actor. */
    open fun prepareMove() {
    }

    /** The full name of [name] in the actor's current walk set, e.g. "turn" to "walk/turn". */
    fun resolveAnimation(name: String): String = buildAnimationName(name)

    fun stopMoving() {
        targetX = Float.NaN
        vx = 0f
    }

    fun setBusy(value: Boolean) {
        isBusy = value
    }

    /** Plays [name] now (when loaded); scripts set it when they start. */
    fun setStartAnimation(name: String) {
        startAnimation = name
        if (isLoaded) playAnimation(0, name)
    }

    /** Played when the script that set it ends (clearStartEndAnimations). */
    fun setEndAnimation(name: String) {
        endAnimation = name
    }

    fun clearStartEndAnimations() {
        val end = endAnimation
        startAnimation = null
        endAnimation = null
        if (end != null && isLoaded && !isDisposed) playAnimation(0, end)
    }

    fun setAnimationOverride(value: AnimationOverride?) {
        transitionOverride = value
    }

    fun setPlaybackSpeed(value: Float) {
        playbackSpeed = value
    }

    /** The state the actor's scripts share: the arena. */
    open fun createStateMachine(): ArenaActorState = actorState

    open fun beforeScriptTick() {
    }

    open fun afterScriptTick() {
    }

    /** Whether the actor may stay active while it is out of the view. */
    open val supportsOffscreen: Boolean = false

    /** Ends the actor's script and puts it back to its hidden, idle state. */
    open fun reset() {
        finishScriptAndReset()
        doReset()
    }

    /** Called when the actor should face its direction anew. */
    open fun updateDirection() {
    }

    /** The activities the actor can take part in. */
    open fun getAllActivities(): Set<String> = emptySet()

    companion object {
        /**
         * The world x just off the view on [side] (1 left, 2 right) at [actor]'s depth: the
         * view's edge pushed out by half the actor's width.
         */
        @JvmStatic
        fun findStartWorldX(actor: ArenaActor, side: Int): Float {
            val z = actor.worldZ
            val projector = actor.actorState.landscape.projector
            val halfWidth = projector.unprojectX(actor.bounds.width / 2f, z) - projector.unprojectX(0f, z)
            val edge = actor.actorState.getEdge(side, z)
            return if (side == 1) edge - halfWidth else edge + halfWidth
        }
    }

    /** An animation that replaces the turn between two directional animations. */
    class AnimationOverride(val animationName: String?)
}
