/*
 * Tests where attaching to an ArenaObstacle puts an actor. A plain obstacle sets the actor's x and
 * direction and leaves its z alone. An Edge puts an actor that faces direction 2 at the value
 * `getEdge` returns for side 1 at the actor's z.
 */
package yo.lib.mp.gl.landscape.arena

import org.junit.Assert.assertEquals
import org.junit.Test

class ObstacleTest {
    private val fixture = ArenaFixture()
    private val actor = fixture.createActor()

    @Test
    fun anActorTakingAnObstacleIsPutAtItsPlace() {
        actor.worldZ = 500f
        ArenaObstacle(-120f).apply { direction = 1 }.attach(actor)
        assertEquals(-120f, actor.worldX, 0f)
        assertEquals(500f, actor.worldZ, 0f)
        assertEquals(1, actor.direction)
    }

    @Test
    fun theEdgePutsTheActorAtTheViewsEdgeBehindIt() {
        actor.worldZ = 500f
        actor.direction = 2
        ArenaObstacle.Edge().attach(actor)
        assertEquals(fixture.arena.getEdge(1, 500f), actor.worldX, 0f)
    }
}
