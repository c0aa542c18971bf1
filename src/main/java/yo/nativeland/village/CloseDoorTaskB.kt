/*
 * A dog-actor task that, once started, calls startIdle on dog and finishes when grandpa no longer
 * reports animationName as a pending activity.
 */
package yo.nativeland.village

import yo.nativeland.village.dog.DogActorBase

class CloseDoorTaskB(flags: Int, private val scene: VillageCommands, private val animationName: String) : DogActorBase() {
    init {
        setFlags(flags)
    }

    override fun onThink() {
        if (!this.scene.grandpa.isActivityPending(this.animationName)) {
            finish()
        }
    }

    override fun doStart() {
        dog.startIdle()
    }
}
