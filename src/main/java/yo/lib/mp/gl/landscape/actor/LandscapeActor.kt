package yo.lib.mp.gl.landscape.actor

import rs.core.time.Ticker
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.script.ScriptRunnable
import rs.lib.mp.pixi.DisplayObject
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
        private set

    /** A depth that overrides worldZ for drawing order; NaN for none. */
    var pseudoZ = Float.NaN
        private set

    var isZOrderUpdateEnabled = false
        private set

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
            callback?.invoke(script)
        }
        script.launch()
    }

    /** The projector, once the actor is in the landscape's display tree; null before. */
    val projector: LandscapeProjector?
        get() = if (parent != null) landscapeView.projector else null

    fun requireProjector(): LandscapeProjector = checkNotNull(projector) { "actor $name is not in the landscape" }

    fun setProjected(value: Boolean) {
        isProjected = value
    }

    fun setPseudoZ(value: Float) {
        pseudoZ = value
    }

    fun setZOrderUpdateEnabled(value: Boolean) {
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

    /** The actor was put on the stage. */
    protected open fun doAdded() {
    }

    /** The actor was taken off the stage. */
    protected open fun doRemoved() {
    }

    protected open fun doAfterHitRectChange() {
    }

    override fun doStageAdded() {
        super.doStageAdded()
        setPlay(landscape.isPlay)
        doAdded()
    }

    override fun doStageRemoved() {
        doRemoved()
        super.doStageRemoved()
    }
}
