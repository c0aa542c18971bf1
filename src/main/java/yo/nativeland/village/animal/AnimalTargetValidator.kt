package yo.nativeland.village.animal

import yo.lib.mp.gl.landscape.arena.ArenaLevel.LevelId
import yo.lib.mp.gl.landscape.arena.ArenaObstacle

/**
 * Checks a target before [script]'s animal goes for it: a level target must apply and be valid
 * now, and the animal must be allowed to walk from its level to the target's.
 */
class AnimalTargetValidator(private val script: AnimalScript) {
    /** The target, or null when the animal should not go for it. */
    fun validate(target: ArenaObstacle): ArenaObstacle? {
        if (target is LevelAnimalTarget && !(target.isApplicable() && target.isValid())) return null
        val from = script.animal.currentLevelId
        val to = target.levelId
        if (from != LevelId.none() && to != LevelId.none() && !script.isTransitionAllowed(from, to)) return null
        return target
    }
}
