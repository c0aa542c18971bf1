package yo.nativeland.village.pig

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import yo.nativeland.village.TestVillage
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.tractor.TractorScript

/** The village commands that start a pig scene run it to its end; the pig walks on its level. */
class PigScenesTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    @Test
    fun theSkatingJudgeWalksInOnItsDepthJudgesAndLeaves() {
        val village = TestVillage(Calendar.DECEMBER)
        val pig = village.arena.pig
        village.arena.onCommand("test_pig", null)
        val depths = HashSet<Float>()
        assertTrue(village.runsToItsEnd(pig) {
            // Its depth counts while the judge's scene runs (it places the pig first).
            if (it is SkatesJudge && it.isRunning && pig.isShown) depths.add(pig.worldZ)
            it is SkatesJudge
        })
        // It walks in along the rink's edge (from depth 1221 to 10 past it) and keeps to it.
        assertTrue(depths.isNotEmpty() && depths.all { it in 1221f..1231f })
    }

    @Test
    fun thePigSkisBehindTheTractorToTheEndOfItsRide() {
        val village = TestVillage(Calendar.DECEMBER)
        village.arena.onCommand("pig_ski", null)
        assertTrue(village.runsToItsEnd(village.arena.tractor) { it is TractorScript })
        assertFalse(village.arena.pig.isInScene())
    }

    @Test
    fun thePigInProfileGoesDownOnAllFoursWithNoTurnFromTheFront() {
        val village = TestVillage(Calendar.DECEMBER)
        val pig = village.arena.pig
        pig.pose = AnimalPose.VERTICAL
        assertEquals(listOf("pose_change/biped_to_stand"), village.played(pig, PigChangePose(AnimalPose.STAND)))
    }

    @Test
    fun thePigFacingTheFrontTurnsToProfileAndStaysUp() {
        val village = TestVillage(Calendar.DECEMBER)
        val pig = village.arena.pig
        pig.pose = AnimalPose.VERTICAL_FRONT
        assertEquals(listOf("pose_change/biped_front_to_profile"), village.played(pig, PigChangePose(AnimalPose.VERTICAL)))
        assertEquals(AnimalPose.VERTICAL, pig.pose)
    }
}
