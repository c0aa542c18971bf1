/*
 * Tests ArenaLevel and LevelSet. It covers finding levels by id and by neighbour, looking up
 * heights along the ground points, finding vacant x ranges around obstructions, and an actor
 * taking an obstacle that then runs its own script. The minimal Level and Id classes supply only
 * an id, a base y and obstruction ranges. Vacant ranges that run out of view are compared against
 * the arena's `getEdge` values for the same 500 that the levels use as their base y.
 */
package yo.lib.mp.gl.landscape.arena

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.FloatRange
import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaLevel.LevelId
import yo.lib.mp.gl.landscape.core.LandscapeHost

class LevelTest {
    private class Id(override val asString: String) : LevelId

    /**
     * A level that populates nothing and exposes the given obstruction ranges as an array.
     */
    private class Level(id: LevelId, baseY: Float = 500f, vararg obstructions: FloatRange) : ArenaLevel(id, baseY) {
        override fun populate(host: LandscapeHost) {}
        override val obstructions = arrayOf(*obstructions)
    }

    private val a = Level(Id("a"))
    private val b = Level(Id("b"))
    private val c = Level(Id("c"))
    private val set = object : LevelSet() {
        override val levels: Array<ArenaLevel> = arrayOf(a, b, c)
    }

    @Test
    fun levelsAreFoundByIdAndByTheirNeighbours() {
        assertTrue(set.findLevel(b.levelId) === b)
        assertTrue(set.findLevelById("c") === c)
        assertNull(set.findLevelById("x"))
        // In the set a, b, c, direction 3 gives the level before b and direction 4 the one after
        // it. Level a has nothing before it, and `LevelId.none()` matches no level.
        assertTrue(LevelSet.findAdjacentLevel(set.levels, b.levelId, 3) === a)
        assertTrue(LevelSet.findAdjacentLevel(set.levels, b.levelId, 4) === c)
        assertNull(LevelSet.findAdjacentLevel(set.levels, a.levelId, 3))
        assertNull(LevelSet.findAdjacentLevel(set.levels, LevelId.none(), 4))
    }

    @Test(expected = IllegalStateException::class)
    fun aMissingLevelIsAnError() {
        set.requireLevel(LevelId.none())
    }

    @Test
    fun theGroundLineIsInterpolatedAndVacantRangesSkipObstructions() {
        val fixture = ArenaFixture()
        // The obstructions cover -100..0 and 50..60, and the two ground points join (0, 10) to
        // (10, 20).
        val level = Level(Id("d"), 500f, FloatRange(-100f, 0f), FloatRange(50f, 60f))
        level.attach(fixture.landscape)
        level.points = arrayOf(Vector2(0f, 10f), Vector2(10f, 20f))
        // Halfway between x 0 and x 10 the height is 15. Left of the first point the height stays
        // at 10 instead of extrapolating.
        assertEquals(15f, level.getHeightAt(5f), 1e-4f)
        assertEquals(10f, level.getHeightAt(-5f), 1e-4f)

        val left = fixture.arena.getEdge(1, 500f)
        val right = fixture.arena.getEdge(2, 500f)
        // The vacant ranges are the gaps around the two obstructions, running out to the view's
        // left and right edges. The range 10..40 lies inside the 0..50 gap, so it counts as
        // vacant.
        val vacant = level.findVacantXRanges(20f)
        assertEquals(listOf(left to -100f, 0f to 50f, 60f to right), vacant.map { it.start to it.end })
        assertTrue(level.isRangeVacant(FloatRange(10f, 40f)))
    }

    @Test
    fun anActorAtAnObstacleRunsItsScript() {
        val fixture = ArenaFixture()
        val actor = fixture.createActor()
        // An obstacle at x -355 whose own script is a 100 ms wait; the walker's setup attaches the
        // actor to it.
        val bench = object : ArenaObstacle(-355f, Id("bench")) {
            override fun createScript(): ScriptRunnable = TestScript("sit") { addWait(100) }
        }
        val walker = TestScript("walker") { attachTo(bench) }
        actor.runScript(walker)
        fixture.tick(16)
        assertTrue(bench.actor === actor)
        // One tick later the bench holds the actor, and the walker's current command is a
        // ScriptCommand whose child script is running.
        assertTrue((walker.commandProcessor.currentCommand as yo.lib.mp.gl.landscape.arena.command.ScriptCommand).child.isRunning)
    }

    @Test
    fun eachGroundPointMakesOneSegmentAndAnInnerObstructionKeepsTheRangeShut() {
        val fixture = ArenaFixture()
        // The 0..50 obstruction lies wholly inside -100..100, so it opens no gap of its own.
        val level = Level(Id("e"), 500f, FloatRange(-100f, 100f), FloatRange(0f, 50f))
        level.attach(fixture.landscape)
        // Two points inside the view: the lead-in, the segment between them and the run-out.
        level.points = arrayOf(Vector2(-100f, 1000f), Vector2(100f, 1000f))
        assertEquals(3, level.createActors().size)

        val left = fixture.arena.getEdge(1, 500f)
        val right = fixture.arena.getEdge(2, 500f)
        // With NaN as the second argument, only the two outer gaps up to the view edges come back.
        val vacant = level.findVacantRanges(level.obstructions, Float.NaN)
        assertEquals(listOf(left to -100f, 100f to right), vacant.map { it.start to it.end })
    }
}
