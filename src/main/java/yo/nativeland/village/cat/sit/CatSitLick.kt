/*
 * Sits the cat and plays the back-lick start, then loops the lick on each think. onPrepare either
 * lets the cat fall out of the lick and stand, or plays the normal end, each about half the time.
 */
package yo.nativeland.village.cat.sit

import yo.nativeland.village.DogActivity
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.cat.Cat
import kotlin.random.Random

class CatSitLick : DogActivity() {

    init {
        chance = 0.8f
    }

    val cat: Cat
        get() = arenaActor as Cat

    override fun onPrepare() {
        if (Random.nextFloat() < 0.5f) {
            addPlayBlended("sit/lick_back_fall")
            // This is queued after the fall animation, so the pose turns STAND only once the fall
            // has played.
            enqueueCallback {
                cat.setPose(AnimalPose.STAND)
            }
        } else {
            addPlayBlended("sit/lick_back_end")
        }
    }

    override fun onThink() {
        addPlayBlended("sit/lick_back_loop")
    }

    override fun placeActor() {
        addCommand(cat.getPoseCommand(AnimalPose.SIT))
        addPlayBlended("sit/lick_back_start")
    }
}
