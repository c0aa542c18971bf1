/*
 * Sets the cat on its back, then each think plays the asking-to-be-scratched animation.
 */
package yo.nativeland.village.cat.lie

import yo.nativeland.village.DogActivity
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.cat.Cat

class CatLieBack : DogActivity() {

    val cat: Cat
        get() = arenaActor as Cat

    override fun onThink() {
        addPlayBlended("lie/back/asking_scratch")
    }

    override fun placeActor() {
        addCommand(cat.getPoseCommand(AnimalPose.LIE_BACK))
    }
}
