/*
 * Runs once when the dog reaches a wander target: with a 70% chance it idles, otherwise it turns
 * to face the other way. Either way the script finishes at once and leaves the work to the owner's
 * queue.
 */
package yo.nativeland.village.dog

import kotlin.random.Random
import rs.core.DirectionUtil
import rs.lib.mp.script.Script
import yo.nativeland.village.animal.AnimalScript

class DogWanderScript(private val owner: DogScript): Script() {

    override fun doStart() {
        if(Random.nextFloat() < 0.7f) {
            owner.runScript(AnimalScript.IdleScript())
        } else {
            owner.runCommand(owner.TurnCommand(DirectionUtil.opposite(owner.actorDirection())))
        }

        finish()  }
}
