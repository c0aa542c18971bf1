/*
 * Sets the cat lying, then each think plays one motion picked from Cat.LIE_MOTIONS.
 */
package yo.nativeland.village.cat.lie

import rs.core.random.RandomUtil
import yo.nativeland.village.DogActivity
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.cat.Cat

class CatLieRandom : DogActivity() {

    init {
        chance = 0.8f
    }

    val cat: Cat
        get() = arenaActor as Cat

    override fun onThink() {
        addPlayBlended(RandomUtil.pick(Cat.Companion.LIE_MOTIONS))
    }

    override fun placeActor() {
        addCommand(cat.getPoseCommand(AnimalPose.LIE))
    }
}
