package yo.nativeland.village.animal

import kotlin.math.abs
import rs.core.DirectionUtil
import rs.core.random.RandomUtil
import rs.lib.mp.pixi.RsMotionEvent
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.arena.ArenaLevel.LevelId
import yo.lib.mp.gl.landscape.arena.LevelSet
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor.InertiaMode
import yo.nativeland.village.VillageArena
import yo.nativeland.village.map.VillageLevel
import yo.nativeland.village.map.VillageMap

abstract class Animal(arena: ArenaActorState) : ArenaActor(arena) {
    var currentScript: ScriptArenaActor? = null
    private var pose = AnimalPose.STAND

    override val supportsOffscreen: Boolean = true

    /** Whether the skeleton's pivots would be drawn (debug; nothing is drawn here). */
    var pivotsShown = false

    var offstage: Boolean = true
    var inWalkState: Boolean = false

    protected val villageArena: VillageArena
        get() = arena as VillageArena

    val villageLevel: VillageLevel
        get() = currentLevel as VillageLevel

    val villageLevelMap: VillageMap
        get() = levelSet as VillageMap

    fun getPose(): AnimalPose {
        return pose
    }

    fun setPose(value: AnimalPose) {
        if (pose == value) return
        pose = value
    }

    fun getLevelForDirection(direction: Int): VillageLevel? {
        return LevelSet.findAdjacentLevel(villageLevelMap.backgroundLevels, currentLevelId, direction) as VillageLevel?
    }

    fun requireLevel(direction: Int): VillageLevel {
        return checkNotNull(getLevelForDirection(direction))
    }

    /** The level the animal is on. */
    val level: VillageLevel
        get() = villageLevel

    fun levelInDirection(direction: Int): VillageLevel = requireLevel(direction)

    /** Puts the animal on level [spot], at that level's depth. */
    fun switchLevel(spot: LevelId) {
        levelId = spot
        worldZ = villageLevelMap.requireLevel(spot).baseY
    }

    /** The world x of the view's edge on [side] (1 left, 2 right) at the animal's depth. */
    fun findEdgeX(side: Int): Float = actorState.getEdge(side, worldZ)

    fun isInView(): Boolean = worldX >= findEdgeX(1) && worldX <= findEdgeX(2)

    /** Puts the animal just outside the edge behind it, so it walks into view. */
    fun placeAtEdge() {
        worldX = findEdgeX(if (direction == 2) 1 else 2) - DirectionUtil.sign(direction) * EDGE_MARGIN
    }

    open fun canRun(): Boolean = true

    /** An animal that was given no walk speed walks one stride a second (scripts take it on startWalking). */
    override fun onSkeletonLoaded() {
        super.onSkeletonLoaded()
        if (walkSpeed.isNaN()) walkSpeed = strideLength
    }

    /**
     * An animal's walk cycle has steps of one stride each (from either leg), at one stride a
     * second unless a walk speed was set: walk commands plan their start and stop steps by them.
     */
    override fun prepareMove() {
        super.prepareMove()
        hasSteps = true
        if (leadingLeg == 0) leadingLeg = DirectionUtil.RIGHT
        if (walkSpeed.isNaN()) walkSpeed = strideLength
        // Keyed by leg (0: none chosen, 1 left, 2 right).
        val steps = mapOf(0 to strideLength, DirectionUtil.LEFT to strideLength, DirectionUtil.RIGHT to strideLength)
        startStepLengths = steps
        stopStepLengths = steps
    }

    /** Names the animal scripts read some members by. */
    private val arena: ArenaActorState
        get() = actorState
    val currentLevel
        get() = path
    val levelSet: VillageMap
        get() = villageArena.getVillageMap()
    var currentLevelId: LevelId
        get() = levelId
        set(value) {
            levelId = value
        }

    fun angleOf(animationName: String): Int = getDirectionAngle(animationName)

    private var reservedKey: String? = null

    /** Holds the animal for an activity key (as HumanActor does). */
    fun reserve(key: String) {
        check(reservedKey == null || reservedKey == key) { "$name is reserved for $reservedKey" }
        reservedKey = key
    }

    fun release() {
        reservedKey = null
    }

    fun isFreeFor(key: String): Boolean = reservedKey == null || reservedKey == key

    /** The scenes' name for runScript. */
    fun addActor(script: ScriptArenaActor) = runScript(script)

    /** An actor that walks along with this one (a foal beside the horse). */
    var companion: ArenaActor? = null

    /** How far past the view's edge the animal walks before it counts as gone. */
    var exitMargin = EDGE_MARGIN
        private set

    fun setExitMargin(value: Float) {
        exitMargin = value
    }

    /** Puts the animal on the depth of the level it was just moved to. */
    fun refreshWalk() {
        worldZ = villageLevelMap.requireLevel(levelId).baseY
    }

    /** The wait before the animal appears on [targetLevelId] (see getTransitionDuration). */
    fun levelEntryDelay(targetLevelId: LevelId): Long = getTransitionDuration(targetLevelId)

    override fun reset() {
        super.reset()
        isDirectionSet = true
        setPose(AnimalPose.STAND)
        currentLevelId = LevelId.none()
    }

    open fun createPoseCommand(pose: AnimalPose): ArenaCommand {
        // Subclasses that play poses must override this; the default always throws.
        throw IllegalStateException("Poses aren't supported by this animal")
    }

    fun getPoseCommand(pose: AnimalPose): ArenaCommand {
        return createPoseCommand(pose)
    }

    /**
     * Zero when leaving CENTER. Staying on the same level waits RandomUtil.nextLong(1, 5) seconds,
     * in ms. Otherwise the wait is the baseY gap divided by 0.1, e.g. a gap of 20 gives 200 ms.
     * Running cuts either wait to 20%, so 200 becomes 40.
     */
    fun getTransitionDuration(targetLevelId: LevelId): Long {
        if (currentLevelId == LevelId.none()) return 0L

        val delay: Long
        if (currentLevelId == targetLevelId) {
            delay = RandomUtil.nextLong(1L, 5L) * 1000
        } else {
            delay =
                (abs(
                    levelSet.requireLevel(targetLevelId).baseY - levelSet.requireLevel(currentLevelId).baseY,
                ) / 0.1f).toLong()
        }
        return if (walkTypeName == "run") {
            (delay * 0.2f).toLong()
        } else {
            delay
        }
    }

    // Picks the direction index from the current animation and flips it unless the animal faces direction 2
    override fun updateDirection() {
        val animName = animNames[0]
        val t = animTracks[0] ?: return
        // Fraction of the current loop, in [0, 1). For the default animation, 1 is used only in
        // [0.3, 0.6) and 2 elsewhere.
        val timeIndex = t.trackTime / t.trackDuration % 1f
        var index: Int = when (animName) {
            buildAnimationName("default") -> if (timeIndex < 0.3 || !(timeIndex < 0.6)) 2 else 1
            buildAnimationName("start"), buildAnimationName("end") -> 2
            buildAnimationName("start_left") -> 1
            buildAnimationName("start_right"), buildAnimationName("end_left") -> 2
            buildAnimationName("end_right"), buildAnimationName("turn") -> 1
            buildAnimationName("run_walk") -> 2
            "idle/default" -> 2
            else -> 2
        }

        // The table is written for direction 2, so facing the other way mirrors the index.
        if (direction != 2) {
            index = DirectionUtil.flip(index)
        }

        directionIndex = index
    }

    override fun getAllActivities(): Set<String> {
        return super.getAllActivities() + setOf("run/from_walk", "run/to_walk")
    }

    protected open fun onTapAction() {}

    /**
     * Returns 0 when the script is not an AnimalScript. Example: marginSec 1, duration 2 s, speed
     * 1 gives 0.5 * (2 + 0.5) = 1.25 times direction, or 1.6875 with inertia.
     */
    protected fun calcAnimationDistance(animName: String, marginSec: Float, direction: Float): Float {
        val script = this.script as? AnimalScript ?: return 0f
        val rate = marginSec * 0.5f
        val animDuration = spineObject.state.getAnimationDuration(animName)
        val animSpeed = script.getAnimationSpeed(0, animName)
        val animDurationActual = animDuration * animSpeed + 0.5f
        check(animDurationActual > 1e-6f) { "probably animation $animName not found" }
        val distance = rate * animDurationActual * direction
        return when (script.actionCommand.inertiaMode) {
            InertiaMode.INERTIA -> distance * 1.35f
            InertiaMode.NO_INERTIA -> distance
        }
    }

    override fun getAnimationSpeed(animName: String, t: Float): Float {
        // Stays NaN until walkSpeed is assigned, since init sets it to NaN.
        val hi = (walkSpeed * speedScale)
        if (animName == "run/from_walk") {
            // Smoothstep 3t² - 2t³ is 0 at t = 0, 0.5 at t = 0.5 and 1 at t = 1, so speed eases
            // between walk and run without a jump.
            val k = t * t * (3 - 2 * t)
            return hi + (runSpeed - hi) * k
        }
        if (animName == "run/to_walk") {
            val k = t * t * (3 - 2 * t)
            return runSpeed + (hi - runSpeed) * k
        }
        return super.getAnimationSpeed(animName, t)
    }

    override fun getFrameFraction(ai: Int): Float {
        return if (getAdjustedDirection(ai) == 1) 0.5f else 0f
    }

    companion object

    private fun onTap(e: RsMotionEvent) {
        // Taps do nothing unless the arena's animalTapsEnabled is set.
        if (!villageArena.animalTapsEnabled) return

        onTapAction()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        // Taps are handled only while on stage; doStageRemoved removes this listener.
        this.onTap.add(::onTap)
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        this.onTap.remove(::onTap)
    }

    init {
        turnSpeed = 1f
        strideLength = 1f
        heading = 1f
        lateralOffset = 1f
        walkSpeed = Float.NaN
        directionIndex = 2
    }
}

/** How far past the view's edge an animal is placed, or walks before it counts as gone. */
private const val EDGE_MARGIN = 50f

/** Names the animal code reads some framework members by. */
var Animal.isDirectionSet: Boolean
    get() = directionSet
    set(value) {
        directionSet = value
    }

private val Animal.walkTypeName: String
    get() = getWalkTypeName()
