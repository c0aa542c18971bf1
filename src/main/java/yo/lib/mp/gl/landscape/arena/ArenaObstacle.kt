package yo.lib.mp.gl.landscape.arena

import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaLevel.LevelId
import yo.lib.mp.gl.landscape.arena.walk.WalkMode

/**
 * Something on a level that actors go to or around: it stands at world [x] (and depth [z]) on the
 * level [levelId], is left through its [passages], and may give the actor that reaches it a script
 * to run (ScriptArenaActor.attachTo).
 */
open class ArenaObstacle @JvmOverloads constructor(var x: Float = Float.NaN, var levelId: LevelId = LevelId.getUndefined()) {
    var z: Float = Float.NaN

    /** The obstacle's turn on the ground, in degrees. */
    var angle: Float = 0f

    /** Ways out of the obstacle (exit and the walking direction let through). */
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
    var isBlocking = false

    /** Stands for no obstacle (a target that is never reached). */
    var isNull = false

    /** The step of the obstacle's use the actor has reached. */
    var step = 0

    /** The actor attached to the obstacle, if any. */
    var actor: ArenaActor? = null
        private set

    open fun attach(actor: ArenaActor) {
        this.actor = actor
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

    open fun resolveX(arena: ArenaActorState): Float = x

    /** The depth of the target: its own z, else its level's ground at its x, else the actor's depth. */
    open fun resolveZ(actor: ArenaActor): Float {
        if (!z.isNaN()) return z
        val level = actor.actorState.getVillageMap()?.findLevel(levelId)
        return level?.zAt(x) ?: actor.worldZ
    }

    /** Where the actor stops: the side to face ([direction], or the actor's) and the x. */
    open fun resolvePosition(actor: ArenaActor): TargetPosition =
        TargetPosition(if (direction != 0) direction else actor.direction, resolveX(actor.actorState))

    fun hasScript(): Boolean = createScript() != null

    /** The script an actor runs when it reaches the obstacle; null for none. */
    open fun createScript(): ScriptRunnable? = null

    /** The script a human actor runs at the obstacle; null for none. */
    protected open fun createHumanAction(): ScriptArenaActor? = null

    /**
     * A way out: through exit [exit] (3 or 4 to the level before or after, as LevelSet's exits;
     * 1 or 2 to a side) for actors walking in [direction] (0: both).
     */
    open class Passage @JvmOverloads constructor(val exit: Int, val direction: Int = 0) {
        fun isAllowedFor(walkDirection: Int): Boolean = direction == 0 || direction == walkDirection
    }

    /** Passage under the name levels build it by. */
    class Part @JvmOverloads constructor(exit: Int, direction: Int = 0) : Passage(exit, direction)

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
