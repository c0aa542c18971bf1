package yo.nativeland.village.cattle

import kotlin.random.Random
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.nativeland.village.commands.CommandGo

/**
 * A grazing activity: the animal grazes and, with the move chance per think, steps on. As its
 * spell begins, something else may take the animal (tryInterrupt); complete ends it.
 */
abstract class GrazingCattle(id: String) : AnimalActor(id) {
    private var moveChance = 0f

    fun setMoveChance(value: Float) {
        moveChance = value
    }

    fun getMoveChance(): Float = moveChance

    /** The script the animal runs now (the one that started this activity, as a rule). */
    val currentScript: ScriptArenaActor?
        get() = animal.script as? ScriptArenaActor

    /** Whether the animal steps on during this think. */
    protected fun wantsToMove(): Boolean = Random.nextFloat() < moveChance

    private var spells = 0

    /**
     * The animal grazes a spell (a random pause, CattleBehavior), stepping on now and then (the
     * move chance per spell), unless something interrupts it as the spell begins (tryInterrupt;
     * not an animal already bound for an activity, such as the milking);
     * the activity ends after its spell.
     */
    override fun doIdle() {
        if (spells++ > 0 || !animal.hasActivity() && tryInterrupt()) return
        if (wantsToMove()) addCommand(CommandGo.create(1))
        addWait(CattleBehavior.randomWaitDuration())
    }

    /** Asked, as a spell begins, to stop for something else; true when it did. */
    open fun tryInterrupt(): Boolean = false
}
