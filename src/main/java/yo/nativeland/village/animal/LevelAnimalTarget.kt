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

    override fun toString(): String {
        return super.toString() + ", TargetScriptAnimal(level=${levelId.asString})"
    }


}
