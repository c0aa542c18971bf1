package yo.nativeland.village.cattle

import kotlin.random.Random
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor

/**
 * A grazing activity: the animal grazes and, with the move chance per think, steps on. Another
 * script may ask it to stop (tryInterrupt); complete ends it.
 */
abstract class GrazingCattle(id: String) : AnimalActor(id) {
    private var moveChance = 0f

    fun setMoveChance(value: Float) {
        moveChance = value
    }

    fun getMoveChance(): Float = moveChance

    /** The script the animal runs now (the one that started this activity, as a rule). */
    val currentScript: ScriptArenaActor?
        get() = animal.currentScript

    /** Whether the animal steps on during this think. */
    protected fun wantsToMove(): Boolean = Random.nextFloat() < moveChance

    /** Asked to stop for something else; true when it did. */
    open fun tryInterrupt(): Boolean = false
}
