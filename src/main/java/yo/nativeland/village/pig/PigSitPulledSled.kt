/*
 * Keeps the pig sitting on the sled. Each idle queues sled/idle, one time in ten preceded by
 * sled/wave, and finishing stops the animal's script and resets it.
 */
package yo.nativeland.village.pig

import kotlin.random.Random
import yo.nativeland.village.animal.AnimalScript

class PigSitPulledSled : AnimalScript("ScriptPigSitPulledSled") {
    override fun doIdle() {
        if (Random.nextFloat() < 0.1f) {
            enqueueAnimation("sled/wave")
            enqueueAnimation("sled/idle")
        } else {
            enqueueAnimation("sled/idle")
        }
    }

    override fun doFinish() {
        animal.stopScriptAndReset()
    }

    companion object
}
