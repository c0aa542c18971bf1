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

    /** Grandpa walks from the house door 60 to the right, to the depth [z] (NaN: along his level); gives the door and where he ends. */
    private fun shortWalk(z: Float?): Pair<Vector2, Vector2> {
        val village = TestVillage(Calendar.JULY)
        val grandpa = village.arena.grandpa
        village.load(grandpa)
        grandpa.placeAtHomeDoor()
        val door = Vector2(grandpa.worldX, grandpa.worldZ)
        val to = Vector2(door.data[0] + 60f, z ?: door.data[1])
        grandpa.runScript(object : HumanAction("walk") {
            override fun onInit() = add(WalkCommand(to))
        })
        assertTrue(village.runUntil(1) { grandpa.script?.isRunning != true })
        return door to Vector2(grandpa.worldX, grandpa.worldZ)
    }

    @Test
    fun aWalkShorterThanOneStepCycleStillArrives() {
        val (door, end) = shortWalk(null)
        assertEquals(door.data[0] + 60f, end.data[0], 1f)
    }

    @Test
    fun aShortWalkAlongTheLevelKeepsItsDepth() {
        val (door, end) = shortWalk(Float.NaN)
        assertEquals(door.data[0] + 60f, end.data[0], 1f)
        assertEquals(door.data[1], end.data[1], 0f)
    }
}
