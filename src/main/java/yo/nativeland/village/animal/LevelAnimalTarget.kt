package yo.nativeland.village.animal

import kotlin.random.Random
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ArenaTarget
import yo.nativeland.village.map.VillageLevel

/**
 * A target fixed to one village level spot, which is set at construction.
 */
abstract class LevelAnimalTarget(level: VillageLevel.Spot) : ArenaTarget() {
    init {
        levelId = level
    }

    /** The target's settings as the cat and dog targets set them. */
    var xRange: Array<Float>? = null
        private set
    var facing = 0
        private set
    var isReserved = false
        private set
    var isFixedPosition = false
        private set
    var isExclusive = false
        private set

    /** The x range the animal holds in; a target with no x of its own stands at a random point of it. */
    fun setXRange(value: Array<Float>) {
        xRange = value
        if (x.isNaN()) x = value[0] + Random.nextFloat() * (value[1] - value[0])
    }

    fun setFacing(value: Int) {
        facing = value
    }

    fun setReserved(value: Boolean) {
        isReserved = value
    }

    fun setFixedPosition(value: Boolean) {
        isFixedPosition = value
    }

    fun setExclusive(value: Boolean) {
        isExclusive = value
    }

    /** The level the target is on. */
    val spot: VillageLevel.Spot
        get() = levelId as VillageLevel.Spot

    /** Settings of the dog's bench targets. */
    var zOrder = 0
        private set
    var tolerance = 0f
        private set
    var slotCount = 0
        private set
    var slots: Array<ArenaObstacle.Slot> = emptyArray()
        private set
    var isFaceTarget = false
        private set
    var isHold = false
        private set

    fun setZOrder(value: Int) {
        zOrder = value
    }

    fun setTolerance(value: Float) {
        tolerance = value
    }

    fun setSlotCount(value: Int) {
        slotCount = value
    }

    fun setSlots(value: Array<ArenaObstacle.Slot>) {
        slots = value
    }

    fun setFaceTarget(value: Boolean) {
        isFaceTarget = value
    }

    fun setHold(value: Boolean) {
        isHold = value
    }

    /** The target is valid only while this holds. */
    protected open fun checkCondition(): Boolean = true

    /** Whether an animal may go for this target now. */
    open fun isApplicable(): Boolean = checkCondition()

    open fun isValid(): Boolean = checkCondition()

    override fun toString(): String {
        return super.toString() + ", TargetScriptAnimal(level=${levelId.asString})"
    }


}
