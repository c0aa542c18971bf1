package yo.nativeland.village.commands

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.math.Vector2
import yo.nativeland.village.TestVillage
import yo.nativeland.village.human.HumanAction

/** A walk brings its actor onto the destination, however short. */
class WalkCommandTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    @Test
    fun aWalkShorterThanOneStepCycleStillArrives() {
        val village = TestVillage(Calendar.JULY)
        val grandpa = village.arena.grandpa
        grandpa.loadAsync()
        village.runUntil(1) { grandpa.isLoaded }
        grandpa.placeAtHomeDoor()
        val to = Vector2(grandpa.worldX + 60f, grandpa.worldZ)
        grandpa.runScript(object : HumanAction("walk") {
            override fun onInit() = add(WalkCommand(to))
        })
        assertTrue(village.runUntil(1) { grandpa.script?.isRunning != true })
        assertEquals(to.data[0], grandpa.worldX, 1f)
    }
}
