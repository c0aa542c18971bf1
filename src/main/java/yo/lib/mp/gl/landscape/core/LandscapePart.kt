package yo.lib.mp.gl.landscape.core

import rs.core.task.CompoundTask
import rs.core.task.Task
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoDelta

/**
 * A part of a landscape: a node in the landscape's part tree with a display container of its
 * own, put into its parent's container when attached.
 *
 * Life cycle, driven by the landscape: init (doInit, then createActor for a part that owns an
 * actor), preload task (doCreatePreloadTask, by default createLoadTask), attach (doAttach and
 * addActor for each part from the root down, then doAfterAttach), play state (setPlaying,
 * doAppear/doDisappear), info changes (onInfoChanged), detach (removeActor, doDetach) and dispose
 * (disposeActor, doDispose).
 */
open class LandscapePart(val id: String? = null) {
    private val parts = ArrayList<LandscapePart>()
    private var _landscape: Landscape? = null
    private var _container: DisplayContainer? = null

    var parent: LandscapePart? = null
        private set

    var isInitialized = false
        private set

    var isAttached = false
        private set

    var isDisposed = false
        private set

    var isPaused = true
        private set

    var isEnabled = true
        private set

    var distance = Float.NaN
        private set
    var parallaxDistance = Float.NaN
        private set
    var pseudoZ = Float.NaN
        private set
    var isUnderlay = false
        private set
    var parentPath: String? = null
        private set

    val children: List<LandscapePart>
        get() = parts

    open val landscape: Landscape
        get() = checkNotNull(_landscape) { "part $id is not attached" }

    val parentLandscape: Landscape
        get() = landscape

    val context: LandscapeContext
        get() = landscape.context

    val info: LandscapeInfo
        get() = landscape.info

    val stage
        get() = landscape.stage

    val renderer
        get() = landscape.renderer

    /** True while attached and playing. */
    val isActive: Boolean
        get() = isAttached && !isPaused

    val container: DisplayContainer
        get() = _container ?: (createRoot() as DisplayContainer).also { _container = it }

    fun addPart(part: LandscapePart) {
        check(part.parent == null) { "part ${part.id} already has a parent" }
        part.parent = this
        parts.add(part)
        val landscape = _landscape
        if (isAttached && landscape != null) {
            part.attachTo(landscape, this)
            part.afterAttach()
        }
    }

    fun add(part: LandscapePart) = addPart(part)

    fun setDistance(value: Float) {
        distance = value
    }

    fun setParallaxDistance(value: Float) {
        parallaxDistance = value
    }

    fun setPseudoZ(value: Float) {
        pseudoZ = value
    }

    fun setUnderlay(value: Boolean) {
        isUnderlay = value
    }

    fun setParentPath(value: String?) {
        parentPath = value
    }

    fun setEnabled(value: Boolean) {
        if (isEnabled == value) return
        isEnabled = value
        if (_container != null) container.visible = value
    }

    protected open fun createRoot(): DisplayObject = DisplayContainer()

    protected open fun doInit() {
    }

    protected open fun doAttach() {
    }

    protected open fun doAfterAttach() {
    }

    protected open fun doDetach() {
    }

    protected open fun doDispose() {
    }

    protected open fun doCreatePreloadTask(): Task? = createLoadTask()

    /** The task that loads the part's actor, if it owns one. */
    open fun createLoadTask(): Task? = null

    /** Hooks of a part that owns an actor: make it, put it in, take it out, dispose of it. */
    protected open fun createActor() {
    }

    protected open fun addActor() {
    }

    protected open fun removeActor() {
    }

    protected open fun disposeActor() {
    }

    protected open fun setPlaying(playing: Boolean) {
    }

    /** The landscape starts playing (again). */
    protected open fun doAppear() {
    }

    /** The landscape pauses. */
    protected open fun doDisappear() {
    }

    protected open fun onInfoChanged(delta: LandscapeInfoDelta) {
    }

    internal fun initTree(landscape: Landscape) {
        _landscape = landscape
        if (!isInitialized) {
            isInitialized = true
            doInit()
            createActor()
        }
        parts.forEach { it.initTree(landscape) }
    }

    internal fun collectPreloadTasks(parent: CompoundTask) {
        doCreatePreloadTask()?.let { parent.add(it) }
        parts.forEach { it.collectPreloadTasks(parent) }
    }

    internal fun attachTo(landscape: Landscape, parentPart: LandscapePart?) {
        check(!isDisposed) { "part $id is disposed" }
        initTree(landscape)
        val display = container
        display.visible = isEnabled
        if (parentPart != null) {
            if (isUnderlay) parentPart.container.addChildAt(display, 0) else parentPart.container.addChild(display)
        }
        isAttached = true
        doAttach()
        addActor()
        parts.forEach { it.attachTo(landscape, this) }
    }

    internal fun afterAttach() {
        doAfterAttach()
        parts.forEach { it.afterAttach() }
        if (landscape.isPlay) setPlayRecursive(true)
    }

    internal fun setPlayRecursive(play: Boolean) {
        if (!isAttached || isPaused == !play) return
        isPaused = !play
        setPlaying(play)
        if (play) doAppear() else doDisappear()
        parts.forEach { it.setPlayRecursive(play) }
    }

    internal fun infoChanged(delta: LandscapeInfoDelta) {
        onInfoChanged(delta)
        parts.forEach { it.infoChanged(delta) }
    }

    internal fun detach() {
        if (!isAttached) return
        parts.forEach { it.detach() }
        removeActor()
        doDetach()
        _container?.let { it.parent?.removeChild(it) }
        isAttached = false
        isPaused = true
    }

    fun dispose() {
        if (isDisposed) return
        detach()
        parts.forEach { it.dispose() }
        if (isInitialized) disposeActor()
        doDispose()
        isDisposed = true
    }
}
