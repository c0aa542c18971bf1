package yo.nativeland.village.cow

import yo.nativeland.village.cattle.AnimalActor

/**
 * Base for cow activities; cow throws ClassCastException when the actor is not a Cow.
 */
abstract class CowBase(id: String) : AnimalActor(id) {
    protected val cow: Cow
        get() = actor as Cow

    companion object {
    }
}
