package yo.nativeland.village.horse

import rs.core.DirectionUtil
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.nativeland.village.commands.CommandGo

/**
 * The horse's main script: it runs the commands and scripts given to it (a gait command, a walk
 * to an x, a cart or a run) in order, and ends when none is left. Given no move, it walks across
 * its level.
 */
open class HorseWalkActor : HorseActorBase("horse_walk") {
    private var walkName = "walk"

    /** The walk animation family the horse uses ("walk", "far_walk" ...). */
    fun setWalkName(name: String) {
        walkName = name
    }

    fun getWalkName(): String = walkName

    /** True when no command or script is queued or running. */
    @JvmName("isWalkIdle")
    fun isIdle(): Boolean = commandQueue.isEmpty()

    /** The walk ran to its end (it was not cut short by a reset or another script). */
    var isWalkDone = false
        private set

    /** Whether a move was given (a walk, a run, a cart); without one the horse walks across its level. */
    private var moveGiven = false

    /** Queues [script] (a run or a cart) to run as one step of the walk. */
    fun pushCommand(script: ScriptRunnable) {
        moveGiven = true
        add(script)
    }

    /** Queues [cmd] before the walk starts (the scenes give it the first move). */
    fun insert(cmd: ArenaCommand) {
        moveGiven = true
        add(cmd)
    }

    /** Queues [script], then calls [then] when it ends. */
    fun addThen(script: ScriptRunnable, then: () -> Unit) {
        moveGiven = true
        add(script) { then() }
    }

    /**
     * The queue ran dry. Without a given move the horse walks (in its gait) to the far end of its
     * level's walk range, once; then the script ends.
     */
    override fun doIdle() {
        if (moveGiven) {
            isWalkDone = true
            return
        }
        moveGiven = true
        add(walkWithinLevel(horse.level.walkLimit(horse.direction)))
    }

    override fun onEnter() {
        horse.walkType = walkName
        // A horse that no scene has put on a level yet lives on the far field.
        if (horse.levelId == ArenaLevel.LevelId.none()) {
            horse.setLocation(villageArena.getVillageMap().getField().spot)
            horse.randomizeWorldX()
        } else {
            // The walk goes on the depth of the level the scene put the horse on.
            horse.refreshWalk()
        }
        if (horse.direction == DirectionUtil.NONE) horse.direction = DirectionUtil.random()
    }

    /** A walk to [x], kept within the walk range of the horse's level. */
    fun walkWithinLevel(x: Float): CommandGo {
        val range = horse.level.walkRange
        return CommandGo(x.coerceIn(range.start, range.end))
    }
}
