/*
 * Puts the cat in the LIE pose and lets each think pick a child script by weight. The weights are
 * 0.5 for CatLieRandom and 0.2 for CatLieBack.
 */
package yo.nativeland.village.cat.lie

import rs.core.random.RandomUtil
import yo.nativeland.village.DogActivity
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.cat.Cat

class CatLie : DogActivity() {

    init {
        chance = 0.8f
    }

    val cat: Cat
        get() = arenaActor as Cat

    override fun onThink() {
        val variants: List<Pair<Float, () -> Unit>> = listOf(
            0.5f to { playLieRandom(this) },
            0.2f to { playLieBack(this) }
        )
        RandomUtil.runWeighted(*variants.toTypedArray())
    }

    override fun placeActor() {
        // Runs before any think, so both child scripts start from a lying cat.
        addCommand(cat.getPoseCommand(AnimalPose.LIE))
    }

    companion object {
        private fun playLieRandom(activity: CatLie) {
            activity.addScript(CatLieRandom())
        }

        private fun playLieBack(activity: CatLie) {
            activity.addScript(CatLieBack())
        }
    }
}
