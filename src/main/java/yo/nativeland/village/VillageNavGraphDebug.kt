/*
 * Draws a debug overlay on the village arena's container. The overlay has two horizon flags, a
 * hand-placed navigation graph (edges as lines, nodes as numbered circles), and a label plus
 * ground-line actors for each map level. refresh reads the "show_nav_graph" flag and rebuilds only
 * when it disagrees with whether the first tracked object still has a parent. Every overlay object
 * passes through addDebugChild, so removeDebugChildren can detach all of them and empty the list.
 * The graph is built lazily once and survives toggles, while the display objects are recreated on
 * each show.
 */
package yo.nativeland.village

import rs.core.Strings
import rs.lib.mp.geom.Graph
import rs.lib.mp.gl.ui.Fonts
import rs.lib.mp.math.Vector2
import rs.lib.mp.pixi.Circle
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Line
import rs.lib.mp.pixi.font.TextFields
import rs.lib.mp.pixi.font.TextStyle

import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.nativeland.village.map.VillageLevel

class VillageNavGraphDebug(private val arena: VillageArena) {

    /**
     * Every object the overlay added, in insertion order; isAttached probes only index 0, so the
     * first addDebugChild call decides whether the overlay counts as attached.
     */
    private val debugActors = mutableListOf<DisplayObject>()
    /**
     * Built on first access, by addDebugGraph or by any outside reader, and never rebuilt, so
     * removing the overlay leaves the node and edge data intact.
     */
    val graph: Graph by lazy { buildNavGraph() }

    /**
     * Read through the arena on each access instead of being cached, so these always reflect the
     * arena's current container and landscape.
     */
    val layer: DisplayContainer get() = arena.container
    val landscapeView: VillageLandscape get() = arena.getLandscape()

    /**
     * Objects added any other way are not tracked and would survive removeDebugChildren.
     */
    private fun addDebugChild(e: DisplayObject) {
        layer.addChild(e)
        debugActors.add(e)
    }

    private fun addHorizonMarkers() {
        // checkNotNull throws IllegalStateException when the manifest has no orientation info for
        // 1, which aborts showing the overlay partway through.
        val orientationInfo = checkNotNull(landscapeView.info.getManifest().getOrientationInfo(1))
        // Converts manifest units to screen pixels; for example, a pivot x of 500 at scale 2 gives
        // a horizon screen position of 1000.
        val h = landscapeView.actorContext.view.pixelScale
        val horizonScreenLeft = orientationInfo.pivot.values[0] * h
        val screenSlantLength = orientationInfo.undisclosedSize.width * h
        if (landscapeView.context.isFlipped()) {
            val centerX = landscapeView.actorContext.view.center.values[0]
        }
        val actor1 = FlagActor(landscapeView.actorContext)
        actor1.color = 13006609
        val projector = landscapeView.projector
        // The flags sit half the slant length either side of the pivot: pivot 1000 and slant 400
        // give screen x 800 and 1200, each unprojected to world x at depth 730.
        val halfLength = screenSlantLength / 2f
        // unprojectX needs the depth to invert the projection, so the same 730 is passed here and
        // set as worldZ.
        actor1.worldX = projector.unprojectX(horizonScreenLeft - halfLength + 0f, 730f)
        actor1.worldZ = 730f
        addDebugChild(actor1)
        val actor2 = FlagActor(landscapeView.actorContext)
        actor2.color = 13006609
        actor2.worldX = landscapeView.projector.unprojectX(horizonScreenLeft + halfLength - 0f, 730f)
        actor2.worldZ = 730f
        addDebugChild(actor2)
    }

    private fun addDebugGraph() {
        val projector = landscapeView.projector
        val graph = this.graph
        // Lines
        for (index in 0 until graph.edgeCount) {
            // Edges are read by index, and checkNotNull throws IllegalStateException if an index
            // below edgeCount has no edge.
            val e = checkNotNull(graph.getEdge(index))
            // Node points hold the world x in values[0] and the depth in values[1]; there is no
            // height component.
            val a = graph.getNode(e.startId).point
            val b = graph.getNode(e.endId).point
            val line = Line()
            line.color = 0xaaaaaa
            line.setAlpha(0.5f)
            // Endpoints are projected to screen coordinates here at ground level (y 0), because
            // the actor below is marked unprojected and draws the line as given.
            line.setStart(rs.lib.mp.math.Vector2(projector.projectX(a.values[0], a.values[1]), projector.projectY(0f, a.values[1])))
            line.setEnd(rs.lib.mp.math.Vector2(projector.projectX(b.values[0], b.values[1]), projector.projectY(0f, b.values[1])))
            line.setThickness(1f)
            val actor = LandscapeActor(landscapeView.actorContext, line)
            actor.setName("debug_edge")
            actor.setProjected(false)
            // Depth comes from the start node only, even when the two endpoints lie at different
            // depths.
            actor.setWorldZ(a.values[1])
            addDebugChild(actor)
        }
        // Nodes
        for ((id, node) in graph.nodes) {
            // Unlike edges, nodes keep world coordinates on their actor and are not projected by
            // hand here.
            val e = node.point
            val ball = Circle()
            ball.color = 0x888888
            ball.setAlpha(0.45f)
            ball.setRadius(15f)
            val actor = LandscapeActor(landscapeView.actorContext, ball)
            actor.setName("debug_node")
            actor.setWorldX(e.values[0])
            actor.setWorldY(0f)
            actor.setWorldZ(e.values[1])
            addDebugChild(actor)
            val style = TextStyle(Fonts.defaultFont(), 18)
            val textField = TextFields.create(style)
            textField.setText(id.toString())
            // Centres the id text on the actor's origin; the +1 and +2 are small fixed pixel
            // nudges.
            textField.setX(-textField.getWidth() / 2 + 1)
            textField.setY(-textField.getHeight() / 2 + 2)
            textField.setColor(0x000000)
            textField.setAlpha(0.7f)
            actor.addChild(textField)
        }
    }

    private fun addLevelLabels() {
        val projector = landscapeView.projector
        for (level in arena.map.levels) {
            var horizontalScreenY = projector.projectY(0f, level.baseY)
            // With a view width of 1920, every label starts at x 1920/2 - 300 = 660.
            val screenHorizonSpan = landscapeView.getActorContext().getViewWidth()
            val actors = level.createActors()
            val style = TextStyle(Fonts.defaultFont(), 12)
            val label = TextFields.create(style)
            // Shows the projector's scale at the level's base depth to two decimals, followed by
            // the level's spot string.
            val depthValue = projector.scaleAt(level.baseY)
            // The cast throws ClassCastException if the map holds a level that is not a
            // VillageLevel.
            label.setText(Strings.format(depthValue, "%.2f " + (level as VillageLevel).spot.asString))
            val centerX = (screenHorizonSpan + 0f) / 2 - 300f
            label.setX(centerX)
            // Places the label's bottom edge on the screen line of the level's base depth.
            label.setY(horizontalScreenY - label.getHeight())
            label.setColor(0x802020)
            label.setAlpha(0.7f)
            addDebugChild(label)
            // The level's ground-line actors go through addDebugChild, so hiding the overlay
            // detaches them from their parent as well.
            for (actor in actors) {
                addDebugChild(actor)
            }
        }
    }

    /**
     * Node ids are arbitrary and not in insertion order; points are (world x, depth), grouped in
     * rows near depths 820, 909, 1010–1090 and about 1500–1530, plus a few single nodes.
     */
    private fun buildNavGraph(): Graph {
        val navGraph = Graph()
        navGraph.addNode(0, Vector2(0f, 820f))
        navGraph.addNode(1, Vector2(80f, 820f))
        navGraph.addNode(54, Vector2(-75f, 820f))
        navGraph.addNode(5, Vector2(-220f, 820f))
        navGraph.addNode(23, Vector2(-351f, 820f))
        navGraph.addNode(47, Vector2(-452.4f, 820f))
        navGraph.addNode(48, Vector2(130f, 820f))
        navGraph.addNode(24, Vector2(-1248f, 820f))
        navGraph.addNode(21, Vector2(639.6f, 820f))
        navGraph.addNode(22, Vector2(1435.2f, 820f))

        navGraph.addNode(35, Vector2(-650f, 940f))
        navGraph.addNode(33, Vector2(-820f, 896f))
        navGraph.addNode(12, Vector2(-550f, 1230f))
        navGraph.addNode(14, Vector2(-610f, 1350f))
        navGraph.addNode(15, Vector2(-630f, 1500f))
        navGraph.addNode(45, Vector2(-440f, 1090f))
        navGraph.addNode(11, Vector2(110f, 1500f))
        navGraph.addNode(13, Vector2(150f, 1330f))
        navGraph.addNode(20, Vector2(138f, 1230f))
        navGraph.addNode(42, Vector2(228f, 1500f))
        navGraph.addNode(46, Vector2(-60f, 670f))
        navGraph.addNode(10, Vector2(-436.8f, 1500f))
        navGraph.addNode(29, Vector2(516.36f, 1500f))
        navGraph.addNode(30, Vector2(702f, 1500f))
        navGraph.addNode(31, Vector2(1248f, 1510f))
        navGraph.addNode(32, Vector2(2808f, 1520f))
        navGraph.addNode(37, Vector2(-1310.3999f, 1530f))
        navGraph.addNode(43, Vector2(-750f, 1500f))
        navGraph.addNode(38, Vector2(-1715.9999f, 1530f))
        navGraph.addNode(39, Vector2(-2340f, 1530f))
        navGraph.addNode(25, Vector2(250f, 1210f))
        navGraph.addNode(26, Vector2(450f, 1210f))
        navGraph.addNode(27, Vector2(0f, 1520f))
        navGraph.addNode(28, Vector2(992.16f, 1500f))

        navGraph.addNode(9, Vector2(-200f, 1090f))
        navGraph.addNode(34, Vector2(-318.4f, 1090f))
        navGraph.addNode(2, Vector2(9f, 1090f))
        navGraph.addNode(3, Vector2(80f, 1090f))
        navGraph.addNode(36, Vector2(-525f, 1090f))
        navGraph.addNode(18, Vector2(90f, 1010f))
        navGraph.addNode(40, Vector2(200f, 1010f))

        navGraph.addNode(8, Vector2(-480f, 909f))
        navGraph.addNode(7, Vector2(-210f, 909f))
        navGraph.addNode(51, Vector2(-110f, 909f))
        navGraph.addNode(52, Vector2(-50f, 909f))
        navGraph.addNode(50, Vector2(50f, 909f))
        navGraph.addNode(49, Vector2(110f, 909f))

        navGraph.addNode(44, Vector2(-1400f, 1100f))

        // The depth-820 row is chained from x -1248 (node 24) to x 1435.2 (node 22) through 47,
        // 23, 5 and 54, then 0, 1, 48 and 21.
        navGraph.addEdge(24, 47)
        navGraph.addEdge(47, 23)
        navGraph.addEdge(23, 5)
        navGraph.addEdge(5, 54)
        navGraph.addEdge(0, 1)
        navGraph.addEdge(1, 48)
        navGraph.addEdge(48, 21)
        navGraph.addEdge(21, 22)

        navGraph.addEdge(54, 0)
        navGraph.addEdge(54, 52)
        navGraph.addEdge(52, 2)

        navGraph.addEdge(54, 46)
        navGraph.addEdge(2, 3)
        navGraph.addEdge(2, 50)
        navGraph.addEdge(50, 1)

        navGraph.addEdge(23, 47)
        navGraph.addEdge(47, 8)
        navGraph.addEdge(5, 7)
        navGraph.addEdge(7, 51)
        navGraph.addEdge(51, 52)
        navGraph.addEdge(52, 50)
        navGraph.addEdge(50, 49)
        navGraph.addEdge(18, 49)
        navGraph.addEdge(49, 48)

        navGraph.addEdge(7, 9)
        navGraph.addEdge(9, 51)
        navGraph.addEdge(51, 54)

        navGraph.addEdge(7, 8)
        navGraph.addEdge(8, 36)
        navGraph.addEdge(12, 43)
        navGraph.addEdge(34, 45)
        navGraph.addEdge(45, 36)
        navGraph.addEdge(36, 44)
        navGraph.addEdge(9, 34)
        navGraph.addEdge(9, 2)

        // Node 3 links the 1090 row to 18 and 40 at depth 1010, and through 20 to the far rows
        // near 1500.
        navGraph.addEdge(3, 18)
        navGraph.addEdge(18, 40)

        navGraph.addEdge(8, 35)
        navGraph.addEdge(35, 33)
        navGraph.addEdge(45, 12)

        navGraph.addEdge(12, 14)
        navGraph.addEdge(14, 15)
        navGraph.addEdge(15, 10)
        navGraph.addEdge(10, 11)
        navGraph.addEdge(15, 11)
        navGraph.addEdge(11, 42)
        navGraph.addEdge(42, 29)
        navGraph.addEdge(29, 30)
        navGraph.addEdge(30, 31)
        navGraph.addEdge(31, 32)
        navGraph.addEdge(15, 43)
        navGraph.addEdge(43, 37)
        navGraph.addEdge(37, 38)
        navGraph.addEdge(38, 39)
        navGraph.addEdge(11, 13)
        navGraph.addEdge(42, 20)
        navGraph.addEdge(13, 20)
        navGraph.addEdge(20, 3)

        // Nodes 25 and 26 form a short branch hanging off node 20.
        navGraph.addEdge(20, 25)
        navGraph.addEdge(25, 26)
        return navGraph
    }

    private fun isAttached(): Boolean {
        // An empty list reports false, so refresh then treats the overlay as absent.
        return !this.debugActors.isEmpty() && this.debugActors[0].parent != null
    }

    private fun removeDebugChildren() {
        // Objects already detached elsewhere have a null parent and are skipped; clearing the list
        // afterwards lets the next show start from an empty list.
        for (e in this.debugActors) {
            val parent = e.parent
            parent?.removeChild(e)
        }
        this.debugActors.clear()
    }

    fun refresh() {
        // For example, when show is true and nothing is attached, the old state is removed and all
        // three parts are rebuilt; when show is false and the overlay is attached, it is only
        // removed.
        val show = landscapeView.info.getBoolean("show_nav_graph")
        val attached = this.isAttached()
        // Returning early when the states already match keeps repeated refresh calls from
        // re-adding duplicate objects.
        if (attached == show) return
        // Always runs before adding, so even a partly detached previous overlay is cleared first.
        removeDebugChildren()
        if (show) {
            addHorizonMarkers()
            addDebugGraph()
            addLevelLabels()
        }
    }
}
