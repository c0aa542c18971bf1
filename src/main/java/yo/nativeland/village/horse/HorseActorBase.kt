package yo.nativeland.village.horse

import yo.nativeland.village.animal.AnimalScript

/** The script base of the horse's activities (walk, cart, run, entrance). */
abstract class HorseActorBase(id: String = "horse") : AnimalScript(id) {
    /** The cast throws ClassCastException if the script runs on an actor that is not a horse. */
    val horse: HorseActor
        get() = actor as HorseActor

    /** Runs when the script starts, after the base start. */
    protected open fun onEnter() {
    }

    override fun doStart() {
        super.doStart()
        onEnter()
    }
}
