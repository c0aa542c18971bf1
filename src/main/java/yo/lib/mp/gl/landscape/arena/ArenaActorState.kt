package yo.lib.mp.gl.landscape.arena

import rs.lib.mp.geom.NavGraph
import rs.lib.mp.geom.PointList
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.spine.RsSpineManager
import rs.lib.mp.gl.actor.ActorContainer
import yo.lib.mp.gl.landscape.core.ActorContext
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * The arena: the part of an ArenaLandscape where actors live. It owns their display container,
 * their navigation graph and levels, the requests their scripts post, and the spine manager that
 * loads their skeletons. The landscape hands it the actions the user picks ([onCommand]).
 */
abstract class ArenaActorState : LandscapePart("arena") {
    /** Requests of the scripts: an "appear" request shows the script's actor, if it is loaded and hidden. */
    val requestQueue = RequestQueue { request ->
        if (request.type == "appear") {
            val actor = request.script.arenaActor
            if (actor.isLoaded && !actor.isStarted && !actor.isDisposed) actor.activate()
        }
    }

    /** The event bus of the arena's scripts. */
    val animationProvider = AnimationProvider()

    /** The bus of events the actors send (ArenaEventBus.ArenaEvent). */
    val eventBus = ArenaEventBus()

    val conditions = ArenaConditions()

    val objectRegistry = ArenaObjectRegistry(animationProvider)

    val soundManager = ArenaSoundManager()

    val hints = HintManager(animationProvider)

    fun playSound(path: String, loop: Boolean = false, volume: Float = 1f) = soundManager.play(path, loop, volume)

    /** Plays a loaded sound. */
    fun playSound(sound: rs.lib.mp.sound.Sound) = sound.play()

    fun playSoundWithId(id: Long, path: String, loop: Boolean = false, volume: Float = 1f) = soundManager.play(path, loop, volume, id)

    /** The outline of the scene's floor, in world (x, z) points. */
    val sceneBounds = PointList()

    lateinit var spineManager: RsSpineManager

    var hasActors = false
        private set

    fun setHasActors(value: Boolean) {
        hasActors = value
    }

    /** The landscape this arena is attached to. */
    val hostLandscape: Landscape
        get() = landscape

    /** The landscape under the name scenes read it by. */
    val landscapeHost: Landscape
        get() = landscape

    val landscapeView: ActorContext
        get() = landscape.getActorContext()

    /** The navigation graph the actors walk on. */
    abstract fun getGraphBounds(): NavGraph

    /** The arena's levels, if it has any. */
    open fun getVillageMap(): LevelSet? = null

    /**
     * The world x of the arena's edge at depth [z]: side 1 the left edge of the view, side 2 the
     * right one.
     */
    fun getEdge(side: Int, z: Float): Float {
        val projector = landscape.projector
        val screenX = if (side == 1) 0f else landscapeView.getViewWidth()
        return projector.unprojectX(screenX, z)
    }

    override fun createRoot(): DisplayObject = ActorContainer()

    /**
     * An action or command id picked by the user (or typed at the start), with its optional
     * argument. Returns true when the arena knows the id.
     */
    open fun onCommand(command: String, argument: String?): Boolean = false

    /** Whether an activity ("name" or "namespace/name") may start now. */
    open fun isActivityAllowed(s: String?): Boolean = false
}
