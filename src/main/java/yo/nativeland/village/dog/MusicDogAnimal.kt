/*
 * Bench target used while "music_play" is active: it keeps the dog near the bench within
 * -180..100, without turning it to face anyone, and runs DogIdle there.
 */
package yo.nativeland.village.dog

import yo.nativeland.village.animal.LevelAnimalTarget
import yo.nativeland.village.map.VillageLevel.Spot
import rs.lib.mp.script.Script

class MusicDogAnimal (private val script: DogActorBase): LevelAnimalTarget(Spot.BENCH) {

    init {
        setZOrder(34)
        setTolerance(50f)
        setXRange(arrayOf(-180f, 100f))
        setFaceTarget(false)
        setHold(true)
    }


    override fun checkCondition(): Boolean {
        return script.activityHub().isActive("music_play")
    }

    override fun createScript(): Script {
        return DogIdle()
    }
}
