/*
 * Sits the cat, then plays the front-lick start. Each think loops the lick, and onPrepare plays
 * the lick's end.
 */
package yo.nativeland.village.cat.sit

import yo.nativeland.village.DogActivity
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.cat.Cat

class CatSitLickFront : DogActivity() {

    init {
        chance = 0.8f
    }

    val cat: Cat
        get() = arenaActor as Cat

    override fun onPrepare() {
        addPlayBlended("sit/lick_front_end")
    }

    override fun onThink() {
        addPlayBlended("sit/lick_front_loop")
    }

    override fun placeActor() {
        addCommand(cat.getPoseCommand(AnimalPose.SIT))
        addPlayBlended("sit/lick_front_start")
    }
}
