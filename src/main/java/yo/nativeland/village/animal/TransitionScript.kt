/*
 * Moves an animal one level up or down along its current level's link. onUpdate queues a
 * LinkMotionCommand from the link's start to its end at the new level's z, then a callback that
 * switches the animal's level, then finish.
 */
package yo.nativeland.village.animal

import rs.core.service.LogService
import yo.lib.mp.gl.landscape.arena.ActivityResult
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.nativeland.village.commands.LinkMotionCommand
import yo.nativeland.village.map.VillageLevel

class TransitionScript(private val transitionDirection: Int) : AnimalScript("transition") {

    /**
     * Rejects every activity id while the transition runs.
     */
    override fun checkActivity(activityId: String): ActivityResult {
        return ActivityResult.REJECT
    }

    override fun onUpdate() {
        // The animal must be on a real level before any link is read.
        check(animal.level.spot !== ArenaLevel.LevelId.none())
        // 3 moves the animal one level up, 4 one level down
        if (transitionDirection == 3) {
            // Up from BACKYARD throws after logging the animal.
            if (animal.level.spot === VillageLevel.Spot.BACKYARD) {
                LogService.putString("animal", animal.toString())
                LogService.putString("animal.name", animal.name)
                error("up from backyard")
            }
            val upLevel = animal.levelInDirection(3)
            val upLink = checkNotNull(animal.level.upLink)
            // The motion is queued before the level switch, so the animal stays on its old level
            // while it moves.
            enqueueStop(LinkMotionCommand(
                    upLink.start,
                    "motion",
                    upLevel.z,
                    upLink.end))
            enqueueCallback { this.applyTargetLevelUp(this, upLevel) }
        }
        else if (transitionDirection == 4) {
            val downLevel = animal.levelInDirection(4)
            // A missing lower level throws, naming the level id and animal.
            if (downLevel == null) {
                throw IllegalStateException("down level is null" + ", levelId=" + animal.levelId + ", animal=" + animal.name)
            }
            val downLink = checkNotNull(animal.level.downLink)
            enqueueStop(LinkMotionCommand(
                    downLink.start,
                    "motion",
                    downLevel.z,
                    downLink.end))
            enqueueCallback { this.applyTargetLevelDown(this, downLevel) }
        }
        else {
            // Any direction other than 3 or 4 throws.
            error("Unexpected direction=$transitionDirection")
        }
        enqueueFinish()
    }

    private fun applyTargetLevelUp(script: TransitionScript, level: VillageLevel) {
        script.animal.switchLevel(level.spot)
    }

    private fun applyTargetLevelDown(script: TransitionScript, level: VillageLevel) {
        script.animal.switchLevel(level.spot)
    }

}
