package rs.lib.mp.script

import rs.core.event.TypedSignal
import rs.core.time.Ticker

/**
 * A script: something that runs over ticks of the virtual clock until it finishes.
 *
 * Lifecycle. [launch] (or [start], which launches a script that has not been launched) makes it
 * running and calls [doSetup], [doStart], then the [start] hook. Each [tick] while running calls
 * [doTick], which ticks the running sub-script, then calls [onTick]. A script ticks through its
 * [setTicker] ticker, through its parent (as a sub-script) or by a caller's [tick].
 *
 * End. [finish] ends it once: it cancels a running sub-script, then calls [doFinish], [onStop],
 * the [stop] hook and [onDispose], tells the parent ([doChildFinish]) and last dispatches
 * [onFinishSignal]. [cancel] ends it with [isCancelled] set. [stop] (not overridden) ends it
 * as stopped. [onStart] only asks it to stop: it sets [interrupted], and a subclass decides how
 * to wind down.
 */
open class ScriptRunnable {

    /** Waits for another script: finishes when [script] has finished (or at once if none). */
    open class Await(val script: ScriptRunnable?) : ScriptRunnable() {
        override fun doStart() {
            val s = script
            if (s == null || s.isFinished) {
                finish()
                return
            }
            s.onFinishSignal.add { _: ScriptRunnable -> finish() }
        }
    }

    var isStarted = false
        private set

    @get:JvmName("isRunningValue")
    var isRunning = false
        private set

    @get:JvmName("isFinishedValue")
    var isFinished = false
        private set

    var isCancelled = false
        private set

    private var stopped = false

    /**
     * Set when the script is asked to stop ([onStart]). Its JVM setter has another name, so a
     * subclass may declare its own setInterrupted(Boolean).
     */
    @set:JvmName("setInterruptedValue")
    var interrupted = false

    val isInterrupted: Boolean get() = interrupted

    /** Ended early: stopped, cancelled or interrupted. */
    val isStopped: Boolean get() = stopped || isCancelled || interrupted

    fun isRunning(): Boolean = isRunning

    fun isFinished(): Boolean = isFinished

    /** The script that runs this one as its sub-script. */
    var parent: ScriptRunnable? = null
        private set

    /** The running sub-script, if any. */
    var subScript: ScriptRunnable? = null
        private set

    /** Told once, with this script, when it finishes. */
    val onFinishSignal = TypedSignal<ScriptRunnable>()

    /** Adds [callback] to [onFinishSignal]. */
    fun setOnFinishCallback(callback: (ScriptRunnable) -> Unit) = onFinishSignal.add(callback)

    private var ticker: Ticker? = null

    private val tickListener = { dt: Long -> tick(dt) }

    /** Ticks the script from [ticker] while it runs (null: no ticker). */
    fun setTicker(ticker: Ticker?) {
        if (this.ticker === ticker) return
        this.ticker?.onTick?.remove(tickListener)
        this.ticker = ticker
        if (isRunning) ticker?.onTick?.add(tickListener)
    }

    /** Starts the script (once). */
    fun launch() {
        if (isStarted) return
        isStarted = true
        isRunning = true
        ticker?.onTick?.add(tickListener)
        doSetup()
        if (!isRunning) return
        afterSetup {
            doStart()
            if (isRunning) start()
        }
    }

    /** Runs [begin] ([doStart], then the [start] hook) once the setup is done: here at once. */
    protected open fun afterSetup(begin: () -> Unit) = begin()

    /** Launches the script; a subclass may override it as the hook called at launch. */
    open fun start() {
        if (!isStarted) launch()
    }

    protected open fun doSetup() {}

    protected open fun doStart() {}

    fun tick(dt: Long) {
        if (!isRunning) return
        doTick(dt)
    }

    /** Ticks the sub-script, then calls [onTick]. */
    protected open fun doTick(dt: Long) {
        subScript?.tick(dt)
        if (isRunning) onTick(dt)
    }

    protected open fun onTick(dt: Long) {}

    /** Runs [child] as this script's sub-script: it is ticked by this script until it finishes. */
    fun runSubScript(child: ScriptRunnable) {
        subScript?.let { if (it.isRunning) it.cancel() }
        child.parent = this
        subScript = child
        child.launch()
    }

    /** Asks the script to stop; subclasses decide how to wind down. */
    open fun onStart() {
        interrupted = true
    }

    open fun finish() {
        if (!isRunning) return
        isRunning = false
        isFinished = true
        ticker?.onTick?.remove(tickListener)
        subScript?.let { if (it.isRunning) it.cancel() }
        doFinish()
        onStop()
        stop()
        onDispose()
        parent?.childFinished(this)
        onFinishSignal.dispatch(this)
    }

    /** Ends the script as cancelled. */
    open fun cancel() {
        if (!isRunning) return
        isCancelled = true
        finish()
    }

    /** Ends the script as stopped; a subclass may override it as the hook called at the end. */
    open fun stop() {
        if (!isRunning) return
        stopped = true
        finish()
    }

    protected open fun doFinish() {}

    protected open fun onStop() {}

    protected open fun onDispose() {}

    protected open fun doChildFinish(child: ScriptRunnable) {}

    private fun childFinished(child: ScriptRunnable) {
        if (subScript === child) subScript = null
        doChildFinish(child)
    }
}
