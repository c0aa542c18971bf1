/*
 * Sits the cat, then each think plays one motion from Cat.SIT_WAIT_MOTIONS. After it, the cat
 * pauses before the next think.
 */
package yo.nativeland.village.cat.sit

import rs.core.random.RandomUtil
import yo.nativeland.village.DogActivity
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.cat.Cat
import kotlin.random.Random

class CatSitWait : DogActivity() {

    init {
        chance = 0.5f
    }

    val cat: Cat
        get() = arenaActor as Cat

    override fun onThink() {
        addPlayBlended(RandomUtil.pick(Cat.Companion.SIT_WAIT_MOTIONS))
        // The pause is random, from 0 up to just under 5000 ms.
        addWait((Random.nextFloat() * 5000).toLong())
    }

    override fun placeActor() {
        addCommand(cat.getPoseCommand(AnimalPose.SIT))
    }
}
