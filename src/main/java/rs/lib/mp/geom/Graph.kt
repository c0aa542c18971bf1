package rs.lib.mp.geom

import rs.core.Point
import rs.lib.mp.math.Vector2
import kotlin.random.Random

/** An edge of a [Graph], between two node ids. */
class GraphEdge(val startId: Int, val endId: Int)

/**
 * The navigation graph: nodes (points on the ground, by id) and the edges between them. The
 * callers' other names for it (Bounds, Navigation, NavGraph) are this class.
 */
open class Graph {

    private val _nodes = LinkedHashMap<Int, GraphNode>()
    private val edges = ArrayList<GraphEdge>()

    /** Nodes by id, in the order they were added. */
    val nodes: Map<Int, GraphNode> get() = _nodes

    val edgeCount: Int get() = edges.size

    fun addNode(id: Int, position: Vector2): GraphNode {
        val node = GraphNode(id, position)
        _nodes[id] = node
        return node
    }

    /** Adds an edge between two nodes that are already in the graph. */
    fun addEdge(startId: Int, endId: Int): GraphEdge {
        require(startId in _nodes && endId in _nodes) { "edge $startId-$endId needs both nodes" }
        val edge = GraphEdge(startId, endId)
        edges.add(edge)
        return edge
    }

    fun getEdge(index: Int): GraphEdge? = edges.getOrNull(index)

    /** The node with [id]; throws if there is none. */
    fun node(id: Int): GraphNode = getNode(id)

    fun getNode(id: Int): GraphNode = _nodes[id] ?: throw IllegalArgumentException("no node $id")

    fun getPoint(id: Int): GraphNode = getNode(id)

    /** A point near node [id]: its position with x moved by up to ±50. */
    fun randomPoint(id: Int): Point {
        val p = getNode(id).position
        return Point(p.x + Random.nextFloat() * 100f - 50f, p.y)
    }

    /** A graph of the nodes whose ids are in [ids] (node ids are their types), with the edges between them. */
    fun filterByTypes(ids: List<Int>): Graph {
        val result = Graph()
        for ((id, node) in _nodes) if (id in ids) result.addNode(id, node.position)
        for (e in edges) if (e.startId in result._nodes && e.endId in result._nodes) result.addEdge(e.startId, e.endId)
        return result
    }
}

typealias Bounds = Graph
typealias Navigation = Graph
typealias NavGraph = Graph
