package yo.lib.mp.gl.landscape.actor

import rs.core.time.Ticker
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.script.ScriptRunnable
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.TouchEvent
import rs.lib.mp.pixi.Rectangle
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.core.ActorContext
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeProjector

/**
 * An actor of a landscape: an Actor seen through the landscape's ActorContext, so it knows its
 * landscape, context and projector, and follows the landscape's play state.
 */
open class LandscapeActor(val landscapeView: ActorContext, content: DisplayObject) : Actor(content) {
    val landscape: Landscape
        get() = landscapeView.landscape

    val context: LandscapeContext
        get() = landscapeView.context

    /** Whether the actor's screen place follows its world place through the projector. */
    var isProjected = true

    /** A projected actor shows where the projector puts its world place; the x and y set on it wait until it is not. */
    override var x: Float
        get() = projector?.takeIf { isProjected }?.projectX(worldX, worldZ) ?: super.x
        set(value) {
            super.x = value
        }

    override var y: Float
        get() = projector?.takeIf { isProjected }?.projectY(worldY, worldZ) ?: super.y
        set(value) {
            super.y = value
        }

    /** A projected actor put at a screen x goes to the world x that shows there at its depth. */
    override var screenX: Float
        get() = x
        set(value) {
            val projector = projector
            if (isProjected && projector != null) worldX = projector.unprojectX(value, worldZ) else x = value
        }

    /** A depth that overrides worldZ for drawing order; NaN for none. */
    var pseudoZ = Float.NaN

    var isZOrderUpdateEnabled = false

    var isFlipX = false
        private set

    /** Dispose the actor when its script exits. */
    var toDisposeOnExit = true

    /** Horizontal speed, world units per second. */
    var vx = 0f

    /** Other display objects this actor draws as part of itself (attached skeletons). */
    val dobsDrawnByMyself = ArrayList<DisplayObject>()

    /** The actor's bounds on screen. */
    val bounds = Rectangle()

    var isPlayState = false
        private set

    /** The script the actor runs, while it runs. */
    var script: ScriptRunnable? = null
        private set

    private var ticker: Ticker? = null

    /** The ticker the actor's scripts tick by; the landscape's until one is set. */
    fun setTicker(value: Ticker) {
        ticker = value
    }

    /**
     * Runs [script] as the actor's script (a running one is cancelled first); [callback] is told
     * when it finishes.
     */
    fun <S : ScriptRunnable> runScript(script: S, callback: ((S) -> Unit)? = null) {
        this.script?.let { if (it.isRunning) it.cancel() }
        this.script = script
        if (script is ActorScript) script.actor = this
        script.setTicker(ticker ?: landscape.renderer.ticker)
        script.onFinishSignal.add { _: ScriptRunnable ->
            if (this.script === script) this.script = null
            doScriptFinish(script)
            callback?.invoke(script)
        }
        script.launch()
    }

    /** The projector, once the actor is in the landscape's display tree; null before. */
    val projector: LandscapeProjector?
        get() = if (parent != null) landscapeView.projector else null

    override fun requireProjector(): LandscapeProjector = checkNotNull(projector) { "actor $name is not in the landscape" }

    @JvmName("setProjectedFun") fun setProjected(value: Boolean) {
        isProjected = value
    }

    @JvmName("setPseudoZFun") fun setPseudoZ(value: Float) {
        pseudoZ = value
    }

    @JvmName("setZOrderUpdateEnabledFun") fun setZOrderUpdateEnabled(value: Boolean) {
        isZOrderUpdateEnabled = value
    }

    fun setFlipX(value: Boolean) {
        isFlipX = value
    }

    fun setPlay(value: Boolean) {
        if (isPlayState == value) return
        isPlayState = value
        doPlayStateChange(value)
    }

    protected open fun doPlayStateChange(isPlay: Boolean) {
    }

    /** A script run by [runScript] has finished (or was cancelled: see its isCancelled). */
    protected open fun doScriptFinish(script: ScriptRunnable) {
    }

    private val tickListener = { dt: Long -> tick(dt) }

    private val tapListener = { e: TouchEvent -> doTap(e) }

    init {
        onTap.add(tapListener)
    }

    /** Each step of the landscape's ticker, in milliseconds, while the actor is on the stage. */
    open fun tick(millis: Long) {
    }

    /** A tap on the actor (when it is interactive). */
    protected open fun doTap(e: TouchEvent) {
    }

    /** The actor was put on the stage. */
    protected open fun doAdded() {
    }

    /** The actor was taken off the stage. */
    protected open fun doRemoved() {
    }

    protected open fun doAfterHitRectChange() {
    }

    init {
        landscapeView.landscape.registerActor(this)
    }

    /** Cancels the script the actor runs, if any. */
    fun cancelRunningScript() {
        script?.let { if (it.isRunning) it.cancel() }
    }

    /** A disposed actor's script ends with it (cancelled), so it no longer ticks. */
    override fun dispose() {
        cancelRunningScript()
        super.dispose()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        landscape.renderer.ticker.onTick.add(tickListener)
        setPlay(landscape.isPlay)
        doAdded()
    }

    override fun doStageRemoved() {
        doRemoved()
        landscape.renderer.ticker.onTick.remove(tickListener)
        super.doStageRemoved()
    }
}
