package yo.nativeland.village.chicken

import rs.core.DirectionUtil
import rs.core.task.CompositeTask
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState

/** A hen or the rooster of the [ChickenFlock]; a [ChickenScript] drives it. */
class Chicken(arena: ArenaActorState) : ArenaActor(arena) {
    private var rooster = false

    init {
        name = "chicken"
        assetName = "chicken"
        flipState = 2
    }

    fun setRooster(value: Boolean) {
        rooster = value
    }

    fun isRooster(): Boolean = rooster

    /**
     * A chicken's walk cycle has steps of one stride each: walk commands plan their start and
     * stop steps by them (as for the animals, Animal.prepareMove).
     */
    override fun prepareMove() {
        super.prepareMove()
        hasSteps = true
        if (leadingLeg == 0) leadingLeg = DirectionUtil.RIGHT
        val steps = mapOf(0 to strideLength, DirectionUtil.LEFT to strideLength, DirectionUtil.RIGHT to strideLength)
        startStepLengths = steps
        stopStepLengths = steps
    }

    /** A chicken has no turn animations: it faces the new way at once when its walk turns. */
    override fun afterActivate() {
        super.afterActivate()
        hasTurnAnimations = false
    }

    /**
     * Stops the chicken's script and resets it (hidden), as the arena's reset does to its other
     * actors; it stays alive, and the flock's next spawn runs it again.
     */
    fun detach() {
        stopScriptAndReset()
    }

    /** Loads the chicken; the returned task finishes with the load (the flock's rooster task). */
    fun loadAsync(): CompositeTask {
        val task = CompositeTask()
        task.addOrNot(loadAsync(null))
        return task
    }
}
