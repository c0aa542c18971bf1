package yo.nativeland.village.animal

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
    var priority = 0
        private set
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

    fun setPriority(value: Int) {
        priority = value
    }

    fun setXRange(value: Array<Float>) {
        xRange = value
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

    /** Whether an animal may go for this target now. */
    open fun isApplicable(): Boolean = true

    open fun isValid(): Boolean = true

    override fun toString(): String {
        return super.toString() + ", TargetScriptAnimal(level=${levelId.asString})"
    }


}
