/*
 * Keeps the cat relaxing by choosing a child script on each think: sitting always, lying as well
 * outside winter, at equal weights, and sometimes a stop queued after it. When it starts, a
 * standing cat may first get a RandomCat script.
 */
package yo.nativeland.village.cat

import rs.core.random.RandomUtil
import yo.lib.mp.gl.landscape.arena.ActivityResult
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.cat.lie.CatLie
import yo.nativeland.village.cat.sit.SittingCat
import kotlin.random.Random

class CatChill() : CatScript("CatChill") {

    var autoLie = true
    private var stopChance = 0.5f

    override fun checkActivity(activityId: String) = ActivityResult.PASS

    override fun onThink() {
        val variants = mutableListOf<Pair<Float, () -> Unit>>(
            0.5f to { playSit(this) }
        )
        // In winter only the sit entry is in the list, so every think picks SittingCat.
        if (context.seasonId != "winter") {
            variants += 0.5f to { playLie(this) }
        }
        RandomUtil.runWeighted(*variants.toTypedArray())

        // With stopChance 0.5, about half of thinks also queue a stop after the chosen script.
        if (Random.nextFloat() < stopChance) enqueueStop()
    }

    override fun placeActor() {
        // This runs only with autoLie on and a standing cat, and then only half the time.
        if (autoLie && cat.getPose() === AnimalPose.STAND) {
            if (Random.nextFloat() < 0.5f) {
                addScript(RandomCat())
            }
        }
    }

    companion object {
        private fun playSit(chill: CatChill) {
            chill.addScript(SittingCat())
        }

        private fun playLie(chill: CatChill) {
            chill.addScript(CatLie())
        }
    }
}
