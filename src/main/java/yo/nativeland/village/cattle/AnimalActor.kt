package yo.nativeland.village.cattle

import yo.nativeland.village.animal.AnimalScript

/** The script base of the cattle's activities (the cow's idle, moo, graze ...). */
abstract class AnimalActor(id: String) : AnimalScript(id) {
    private var startInside = false
    private var startDirection = 0
    private var cancelable = true

    /** The animal starts inside the scene instead of walking onto the stage. */
    fun setStartInside(value: Boolean) {
        startInside = value
    }

    fun isStartInside(): Boolean = startInside

    /** The direction the animal faces when the activity places it (0 keeps its own). */
    fun setStartDirection(direction: Int) {
        startDirection = direction
        if (hasActor() && direction != 0) arenaActor.direction = direction
    }

    /** Puts the animal into the arena, visible, facing the start direction. */
    fun placeActor() {
        val animal = animal
        animal.addToArena()
        animal.isVisible = true
        if (startDirection != 0) animal.direction = startDirection
    }

    /** An activity that cannot be cancelled runs to its end when asked to stop. */
    fun setCancelable(value: Boolean) {
        cancelable = value
    }

    override fun isUninterruptible(): Boolean = !cancelable

    fun addDelay(ms: Long) = addWait(ms)

    /** Ends the activity once the steps queued so far are done. */
    fun complete() {
        enqueueFinish()
    }
}
