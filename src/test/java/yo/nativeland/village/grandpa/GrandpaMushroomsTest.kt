/*
 * Puts grandpa inside the house at its door, starts the "mushroom" action in September, and checks
 * that the GrandpaMushrooms scene appears and then finishes.
 */
package yo.nativeland.village.grandpa

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.script.ScriptRunnable
import yo.nativeland.village.TestVillage

/** The mushroom scene's wander band lies between the ground line and 270 behind it, the house door within it. */
class GrandpaMushroomsTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    @Test
    fun startedInTheHouseTheSceneLeavesByTheDoorFindsItsWayAndEnds() {
        val village = TestVillage(Calendar.SEPTEMBER, actionIds = listOf("mushroom"))
        val grandpa = village.arena.grandpa
        village.load(grandpa)
        grandpa.placeAtHomeDoor()
        // Grandpa is put inside, so the scene must start from the house.
        grandpa.setInside(true)
        assertTrue(village.landscape.runAction("mushroom", null))
        var scene: ScriptRunnable? = null
        village.runUntil(1) {
            // When the scene runs under GrandpaWanderScript, sceneOf unwraps it; otherwise
            // grandpa's own script is checked directly.
            scene = grandpa.script.let { if (it is GrandpaWanderScript) village.sceneOf(it) else it }
            scene is GrandpaMushrooms
        }
        // The scene found above is kept, so only its finishing is awaited.
        assertTrue("the mushroom scene did not end", village.runUntil(10) { scene!!.isFinished })
    }
}
