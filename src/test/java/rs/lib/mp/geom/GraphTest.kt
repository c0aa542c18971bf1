/*
 * Checks that filtering a graph keeps the chosen nodes with their positions and only the edges
 * between them. It also checks the nearest-location search by index.
 */
package rs.lib.mp.geom

import org.junit.Assert.assertEquals
import org.junit.Test
import rs.lib.mp.math.Vector2

class GraphTest {

    @Test
    fun filteringKeepsTheChosenNodesAndTheEdgesBetweenThem() {
        val graph = Graph()
        graph.addNode(1, Vector2(0f, 0f))
        graph.addNode(2, Vector2(10f, 0f))
        graph.addNode(3, Vector2(20f, 0f))
        graph.addEdge(1, 2)
        graph.addEdge(2, 3)

        // Keeping 1 and 2 drops node 3 along with the 2-3 edge, which leaves one edge.
        val part = graph.filterByTypes(listOf(1, 2))

        assertEquals(listOf(1, 2), part.nodes.keys.toList())
        assertEquals(1, part.edgeCount)
        assertEquals(Vector2(10f, 0f), part.getNode(2).position)
    }

    @Test
    fun theClosestLocationIsFoundByIndex() {
        class Spot(private val p: Vector2) : Located {
            override fun getPoint() = p
        }
        val spots = listOf(Spot(Vector2(0f, 0f)), Spot(Vector2(100f, 0f)), Spot(Vector2(50f, 40f)))

        // Distances to (55, 30) are about 62.6, 54.1 and 11.2, so the answer is index 2. An empty
        // list gives -1.
        assertEquals(2, findClosestLocationId(spots, Vector2(55f, 30f)))
        assertEquals(-1, findClosestLocationId(emptyList(), Vector2(0f, 0f)))
    }
}
