package yo.lib.mp.gl.landscape.arena

import rs.core.Clock
import rs.core.time.Ticker
import rs.lib.mp.gl.core.Camera
import rs.lib.mp.geom.NavGraph
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import rs.lib.mp.spine.RsSpineManager
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.core.ActorContext
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeManifest

/** A landscape with an empty arena, attached and playing, and helpers to drive the clock. */
class ArenaFixture {
    val commands = ArrayList<Pair<String, String?>>()

    val arena = object : ArenaActorState() {
        val graph = NavGraph()

        override fun getGraphBounds(): NavGraph = graph

        override fun doInit() {
            spineManager = RsSpineManager(renderer)
        }

        override fun onCommand(command: String, argument: String?): Boolean {
            commands.add(command to argument)
            return command != "unknown"
        }
    }

    val landscape = object : ArenaLandscape(arena) {
        override fun doInit() {
            val actorContext = ActorContext(this)
            setActorContext(actorContext)
            actorContext.rootPart.add(getLandscapeArena())
        }

        /** The view is 1000 wide (set by the context) and centred on world x 0. */
        override fun updateCamera() {
            getActorContext().setCamera(Camera().apply {
                setPivotX(500f)
                setNear(1f)
                setFar(1000f)
            })
        }
    }

    init {
        Clock.setTime(START_MS)
        landscape.init(LandscapeContext(START_MS, "RU"), LandscapeInfo("test", LandscapeManifest()), Renderer(), Stage(), "assets://landscape/test")
        landscape.attach()
        landscape.setPlay(true)
    }

    /** A loaded, active actor in the arena. */
    fun createActor(): ArenaActor {
        val actor = ArenaActor(arena)
        actor.name = "actor"
        arena.container.addChild(actor)
        actor.loadAsync()
        // The skeleton loads on the next tick and is applied on the tick after.
        tick(16, steps = 2)
        check(actor.isLoaded)
        actor.activate()
        return actor
    }

    fun tick(ms: Long, steps: Int = 1) {
        repeat(steps) { Ticker.main.tick(ms) }
    }

    companion object {
        /** 2026-01-15 12:00 UTC: winter. */
        const val START_MS = 1_768_478_400_000L
    }
}
