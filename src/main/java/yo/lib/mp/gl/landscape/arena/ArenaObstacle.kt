package yo.lib.mp.gl.landscape.arena

import rs.core.DirectionUtil
import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaLevel.LevelId
import yo.lib.mp.gl.landscape.arena.walk.WalkMode

/**
 * Something on a level that actors go to or around: it stands at world [x] (and depth [z]) on the
 * level [levelId], is left through its [passages], and may give the actor that reaches it a script
 * to run (ScriptArenaActor.attachTo).
 */
open class ArenaObstacle @JvmOverloads constructor(var x: Float = Float.NaN, var levelId: LevelId = LevelId.getUndefined()) {
    /** An obstacle that stands at the navigation node [nodeId]. */
    constructor(nodeId: Int) : this() {
        this.nodeId = nodeId
    }

    /** The navigation node the obstacle stands at; -1 for none (it stands at x, z). */
    var nodeId = -1

    var z: Float = Float.NaN

    /** The node, x and depth the actor heads for at the target, under the names parts set them by: nodeId, x, z. */
    var targetId: Int
        get() = nodeId
        set(value) {
            nodeId = value
        }

    @get:JvmName("targetXValue") @set:JvmName("setTargetXValue")
    var targetX: Float
        get() = x
        set(value) {
            x = value
        }

    @get:JvmName("targetYValue") @set:JvmName("setTargetYValue")
    var targetY: Float
        get() = z
        set(value) {
            z = value
        }

    /** The depth and the bottom of the place. */
    var depth = Float.NaN
    var bottomY = Float.NaN

    /** A height (world y) the actor takes at the obstacle. */
    var y = 0f

    /** The actor's offset from the obstacle's place. */
    var offset = Vector2(0f, 0f)
    var offsetX = 0f
    var zOffset = 0

    /** The ground line (world z) the obstacle's place is measured from. */
    var baseY = Float.NaN

    /** A node id of the range of places the obstacle covers, and the obstacle's index among its kind. */
    var range = -1
    var index = 0

    /** The animation there plays without blending from the one before. */
    var isBlendDisabled = false

    /** The actor must face [direction] exactly at the target. */
    var forceExactDirection = false

    /** Whether an actor may take the target. */
    var isAllowed = true

    /** How long (seconds) and how eagerly (higher first) the target is used, and whether its use loops. */
    var duration = 0
    var priority = 0
    var isLooping = false
        private set

    /** How near (world units) the actor stops from the obstacle, and whether the stop may widen. */
    var distance = 0
    var isUseExpand = false

    /** A climbable target: its size, shadow radius, anchor (x, y), and the cells the climber moves through. */
    var size = 0
    var shadowRadius = 0f
    var anchor: Array<Float> = emptyArray()
    var obstacles: Array<Cell> = emptyArray()
    var isOneWay = false
    var isOneSide = false
    open val isClimb: Boolean = false

    /** The obstacle moves (it is not a fixed place). */
    var isDynamic = false

    /** The obstacle's turn on the ground, in degrees. */
    var angle: Float = 0f

    /** Ways out of the obstacle (the way out and the walking direction let through). */
    var passages: Array<Passage> = emptyArray()

    /** The ways out under the name walk targets read them by. */
    val outDirections: List<Passage>
        get() = passages.toList()

    /** The side an actor faces at the target (0: any). */
    var direction = 0

    /** How an actor walks to the target and stops there. */
    var destinationMode = WalkMode.CLOSEST_TO_DST
    var isExit = false
    var isBorder = false
    var isRandomStop = false
    var isTransient = false
    var isExactStop = false
    var allowRun = true
    var isSmooth = false

    /** The host (a place the actor goes into, e.g. a kennel) the target is in; null for none. */
    var hostId: String? = null

    /** How many walkers hold the target (retain), and whether one of them gave up on it. */
    var retainCount = 0
        private set
    var isCancelled = false
        private set

    /** The passages under the name levels set them by. */
    var parts: Array<Passage>
        get() = passages
        set(value) {
            passages = value
        }

    /** How many actors may use the obstacle at once, and how many it waits for. */
    var maxCount = 1
    var minCount = 1

    /** Actors cannot pass the obstacle while it is used. */
    @get:JvmName("isBlockingValue")
    var isBlocking = false

    open fun isBlocking(): Boolean = isBlocking

    /** The obstacle is in use now, and may be gone for. */
    open fun isActive(): Boolean = true

    open fun isAvailable(): Boolean = true

    /** The actor let go of the obstacle; the obstacle was touched. */
    open fun onRelease() {
    }

    open fun onTouch() {
    }

    @JvmName("setPriorityFun") fun setPriority(value: Int) {
        priority = value
    }

    @JvmName("setNullFun") fun setNull(value: Boolean) {
        isNull = value
    }

    @JvmName("setLoopingFun") fun setLooping(value: Boolean) {
        isLooping = value
    }

    fun setTargetDirection(value: Int) {
        direction = value
    }

    fun setExactPosition(value: Boolean) {
        isExactStop = value
    }

    fun setExactDirection(value: Boolean) {
        forceExactDirection = value
    }

    fun setTargetZ(value: Float) {
        z = value
    }

    /** Stands for no obstacle (a target that is never reached). */
    var isNull = false

    /** The step of the obstacle's use the actor has reached. */
    var step = 0

    /** The actor attached to the obstacle, if any. */
    var actor: ArenaActor? = null
        private set

    /**
     * The actor takes the obstacle: it is put at the obstacle's place (x and z when set, or its
     * navigation node) and turned to its direction (when set); the obstacle is touched.
     */
    open fun attach(actor: ArenaActor) {
        this.actor = actor
        onTouch()
        val px = if (nodeId >= 0) resolveX(actor.actorState) else x
        if (!px.isNaN()) actor.worldX = px
        val pz = if (nodeId >= 0) resolveZ(actor) else z
        if (!pz.isNaN()) actor.worldZ = pz
        if (direction != 0) actor.direction = direction
    }

    /** attach under the name walk scripts assign the walker by. */
    fun assignActor(actor: ArenaActor) = attach(actor)

    fun retain() {
        retainCount++
    }

    /** The walker's script was cancelled on its way. */
    open fun onCancelled() {
        isCancelled = true
    }

    /** The walker's script started. */
    open fun onScriptStart() {
    }

    open fun resolveX(arena: ArenaActorState): Float =
        if (nodeId >= 0) arena.getGraphBounds().getNode(nodeId).position.data[0] else x

    /** The depth of the target: its own z, else its level's ground at its x, else the actor's depth. */
    open fun resolveZ(actor: ArenaActor): Float {
        if (!z.isNaN()) return z
        if (nodeId >= 0) return actor.actorState.getGraphBounds().getNode(nodeId).position.data[1]
        val level = actor.actorState.getVillageMap()?.findLevel(levelId)
        return level?.zAt(x) ?: actor.worldZ
    }

    /** Where the actor stops: the side to face ([direction], or the actor's) and the x. */
    open fun resolvePosition(actor: ArenaActor): TargetPosition =
        TargetPosition(if (direction != 0) direction else actor.direction, resolveX(actor.actorState))

    fun hasScript(): Boolean = createScript() != null

    /** The script an actor runs when it reaches the obstacle; null for none. */
    open fun createScript(): ScriptRunnable? = behaviour

    /** The script the obstacle gives, under the names targets declare it by. */
    open val behaviour: ScriptRunnable?
        get() = getScript()

    /** By default the script a human runs at the obstacle ([createHumanAction]). */
    open fun getScript(): ScriptRunnable? = createHumanAction()

    /** The script a human actor runs at the obstacle; null for none. */
    protected open fun createHumanAction(): ScriptArenaActor? = null

    /**
     * A way out: in [direction] (3 or 4 to the level before or after, as LevelSet's exits;
     * 1 or 2 to a side) for actors walking in [walkDirection] (0: both).
     */
    open class Passage @JvmOverloads constructor(val direction: Int, val walkDirection: Int = 0) {
        fun isAllowedFor(actorDirection: Int): Boolean = walkDirection == 0 || walkDirection == actorDirection
    }

    /** Passage under the name levels build it by. */
    class Part @JvmOverloads constructor(direction: Int, walkDirection: Int = 0) : Passage(direction, walkDirection)

    /** A cell a climber passes through: a passage. */
    class Cell @JvmOverloads constructor(direction: Int, walkDirection: Int = 0) : Passage(direction, walkDirection)

    /** A place at the target. */
    class Slot(val index: Int)

    /**
     * The view's edge: an actor attached to it is put just at the edge behind its direction (the
     * obstacle's when set), at its depth.
     */
    open class Edge : ArenaObstacle() {
        override fun attach(actor: ArenaActor) {
            val dir = if (direction != 0) direction else actor.direction
            actor.worldZ = resolveZ(actor)
            actor.worldX = actor.actorState.getEdge(DirectionUtil.opposite(dir), actor.worldZ)
            if (direction != 0) actor.direction = direction
            super.attachActorOnly(actor)
        }
    }

    /** Takes the actor without moving it. */
    protected fun attachActorOnly(actor: ArenaActor) {
        this.actor = actor
    }

    data class TargetPosition(val direction: Int, val x: Float)

    private var entries: Array<out Entry> = emptyArray()

    /** Ways in: the walking direction (and level) an actor comes to the target with. */
    fun setEntries(value: Array<out Entry>) {
        entries = value
    }

    fun getEntries(): Array<out Entry> = entries

    class Entry @JvmOverloads constructor(val direction: Int, val level: Int = 0)

    companion object {
        /** Where the obstacle lies along the actor's walk: its x. */
        fun distanceAlong(actor: ArenaActor, obstacle: ArenaObstacle): Float = obstacle.x
    }
}

/** The arena target: one thing with ArenaObstacle. */
typealias ArenaTarget = ArenaObstacle
