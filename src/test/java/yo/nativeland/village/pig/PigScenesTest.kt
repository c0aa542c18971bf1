package yo.nativeland.village.pig

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.nativeland.village.TestVillage
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.tractor.TractorScript

/** The village commands that start a pig scene run it to its end; the pig walks on its level. */
class PigScenesTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    /** Runs [command] in a script of its own on [actor]; the animations track 0 shows until that script ends. */
    private fun played(village: TestVillage, actor: ArenaActor, command: ArenaCommand): List<String> {
        actor.loadAsync()
        assertTrue(village.runUntilSeconds(5) { actor.isLoaded })
        val script = object : ScriptArenaActor("change_pose") {
            override fun onInit() {
                addCommand(command)
            }
        }
        actor.runScript(script)
        val names = ArrayList<String>()
        assertTrue(village.runUntilSeconds(60, 50L) {
            actor.spineObject.state.getCurrent(0)?.animationName?.let { if (names.lastOrNull() != it) names.add(it) }
            script.isFinished
        })
        return names
    }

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
        assertEquals(listOf("pose_change/biped_to_stand"), played(village, pig, PigChangePose(AnimalPose.STAND)))
    }

    @Test
    fun thePigFacingTheFrontTurnsToProfileAndStaysUp() {
        val village = TestVillage(Calendar.DECEMBER)
        val pig = village.arena.pig
        pig.pose = AnimalPose.VERTICAL_FRONT
        assertEquals(listOf("pose_change/biped_front_to_profile"), played(village, pig, PigChangePose(AnimalPose.VERTICAL)))
        assertEquals(AnimalPose.VERTICAL, pig.pose)
    }
}
