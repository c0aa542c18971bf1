package yo.lib.mp.gl.landscape.core

import rs.core.event.Signal
import rs.core.time.TimeUtil
import rs.core.task.CompoundTask
import rs.core.task.Task
import rs.core.thread.ThreadController
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.sky.SkyHost
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoDelta

/**
 * A landscape: a tree of parts seen through an ActorContext, living in a LandscapeContext.
 *
 * The host drives it: [init] (the subclass builds its parts in doInit), [createLoadTask] (started
 * by the host), [attach] once that task has finished, then [setPlay], [runAction] for the actions
 * the user picks, the shot and track calls, [onInfoChanged], and finally [dispose].
 */
abstract class Landscape(val id: String) : LandscapeHost {
    private var _context: LandscapeContext? = null
    private var _actorContext: ActorContext? = null
    private var _info: LandscapeInfo? = null
    private var _renderer: Renderer? = null
    private var loadTask: CompoundTask? = null
    private var uiTextureLoadTask: Task? = null

    var stage: Stage? = null
        private set

    /** The container the landscape's view sits in on the stage. */
    val nest = LandscapeNest(this)

    var isDisposed = false
        private set

    var isAttached = false
        private set

    /** The actors made for this landscape (weakly held), whose scripts end when it is disposed. */
    private val actors = java.util.WeakHashMap<yo.lib.mp.gl.landscape.actor.LandscapeActor, Unit>()

    internal fun registerActor(actor: yo.lib.mp.gl.landscape.actor.LandscapeActor) {
        actors[actor] = Unit
    }

    var isPlay = false
        private set

    /** The clock time of the last pause; TimeUtil.isNaN (TimeUtil.NaN) when playing. */
    var pauseTime: Long = TimeUtil.NaN
        private set

    /**
     * The view size in pixels and the scale of vector art on the host's screen; by default a view
     * tall enough for the village's horizon (760 at vector scale 1) and the ground below it.
     */
    var viewWidth = 1000f
        private set
    var viewHeight = 1200f
        private set
    var vectorScale = 1f
        private set

    /** Where the landscape's assets lie, e.g. "assets://landscape/village". */
    var dirUrl: String = ""
        private set

    val skyHost = SkyHost()

    /** Sent when the set or availability of actions changes. */
    val onActionsChange = Signal()

    @get:JvmName("requireContext")
    val context: LandscapeContext
        get() = checkNotNull(_context) { "landscape not initialized" }

    fun getContext(): LandscapeContext = context

    val renderer: Renderer
        get() = checkNotNull(_renderer) { "landscape not initialized" }

    val threadController: ThreadController
        get() = renderer.threadController

    override val info: LandscapeInfo
        get() = checkNotNull(_info) { "landscape not initialized" }

    fun getLandscapeInfo(): LandscapeInfo = info

    @get:JvmName("requireActorContext")
    val actorContext: ActorContext
        get() = checkNotNull(_actorContext) { "actor context not set; doInit sets it" }

    override fun getActorContext(): ActorContext = actorContext

    fun setActorContext(value: ActorContext) {
        _actorContext = value
    }

    override val projector: LandscapeProjector
        get() = actorContext.projector

    fun getDirPath(): String = dirUrl

    /** The host sets the view size (before init, or later: the camera follows). */
    fun setViewSize(width: Float, height: Float, vectorScale: Float) {
        viewWidth = width
        viewHeight = height
        this.vectorScale = vectorScale
        if (_actorContext != null) updateCamera()
    }

    fun getLoadTask(): CompoundTask? = loadTask

    fun setUiTextureLoadTask(task: Task) {
        uiTextureLoadTask = task
    }

    fun getWidth(): Float = actorContext.getViewWidth()

    val contentWidth: Float
        get() = actorContext.getViewWidth()

    val contentHeight: Float
        get() = actorContext.getViewHeight()

    fun init(context: LandscapeContext, info: LandscapeInfo, renderer: Renderer, stage: Stage, dirUrl: String) {
        check(_context == null) { "landscape already initialized" }
        _context = context
        _info = info
        _renderer = renderer
        this.stage = stage
        this.dirUrl = dirUrl
        doInit()
        checkNotNull(_actorContext) { "doInit must set the actor context" }
        updateCamera()
        actorContext.rootPart.initTree(this)
    }

    /** The task that loads what the landscape needs before [attach]; the host starts it. */
    fun createLoadTask(): CompoundTask {
        val task = CompoundTask()
        actorContext.rootPart.initTree(this)
        loadResources(task)
        actorContext.rootPart.collectPreloadTasks(task)
        loadTask = task
        return task
    }

    /** Puts the landscape on its stage and attaches its parts (the arena then starts its actors). */
    fun attach() {
        check(!isAttached)
        isAttached = true
        actorContext.rootPart.attachTo(this, null)
        nest.addChild(actorContext.rootPart.container)
        checkNotNull(stage).addChild(nest)
        actorContext.rootPart.afterAttach()
    }

    fun setPlay(value: Boolean) {
        if (isPlay == value) return
        isPlay = value
        if (!value) pauseTime = rs.core.Clock.currentTimeMillis()
        actorContext.rootPart.setPlayRecursive(value)
        // The actors on the stage follow the landscape's play state (the others take it when added).
        actors.keys.toList().forEach { if (it.isOnStage) it.setPlay(value) }
        setPlaying(value)
        // Cleared only now, so that parts see how long the pause was when they appear again.
        if (value) pauseTime = TimeUtil.NaN
    }

    /**
     * The one way an action or command id (from the actions panel or a typed command) reaches
     * the landscape. Returns true when the landscape knows the id.
     */
    fun runAction(actionId: String, argument: String? = null): Boolean {
        check(isAttached) { "landscape is not attached" }
        return onAction(actionId, argument)
    }

    fun applyInfoChange(delta: LandscapeInfoDelta) {
        onInfoChanged(delta)
        actorContext.rootPart.infoChanged(delta)
    }

    fun dispose() {
        if (isDisposed) return
        // The actors' scripts end first (cancelled), so nothing of this landscape ticks on. A
        // script that fails while ending does not keep the others running: the first failure is
        // thrown once the landscape is disposed.
        var failure: Throwable? = null
        for (actor in actors.keys.toList()) {
            try {
                actor.cancelRunningScript()
            } catch (e: Exception) {
                if (failure == null) failure = e
            }
        }
        actors.clear()
        if (isAttached) {
            actorContext.rootPart.detach()
            nest.removeFromParent()
            isAttached = false
        }
        doDispose()
        _actorContext?.rootPart?.dispose()
        isDisposed = true
        stage = null
        failure?.let { throw it }
    }

    protected open fun onAction(actionId: String, argument: String?): Boolean = false

    protected abstract fun doInit()

    protected open fun doDispose() {
    }

    protected open fun loadResources(parent: CompoundTask) {
    }

    protected open fun updateCamera() {
    }

    protected open fun onInfoChanged(delta: LandscapeInfoDelta) {
    }

    protected open fun setPlaying(value: Boolean) {
    }

    open fun stopTracks() {
    }

    open fun playTrack(trackId: String) {
    }

    open fun makeShot(shotId: String, callback: () -> Unit) {
        callback()
    }
}
