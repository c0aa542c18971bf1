package rs.core.task

import rs.core.RsError
import rs.core.event.TypedSignal
import rs.core.thread.ThreadController

/**
 * A piece of work that starts, runs (at once or over later ticks) and finishes once: with
 * success ([done]), with an error ([errorFinish]) or by [cancel]. When it finishes, the
 * [onFinishCallback], then [onFinishCallbackFun], then [onFinishSignal] are told, in that order.
 * A subclass does its work in [doStart] and calls [done] or [errorFinish] when it is over.
 */
open class Task {

    interface Callback {
        fun onFinish(event: TaskEvent)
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

    /** The error the task finished with, or null. */
    var error: RsError? = null
        private set

    var isDisposed = false
        private set

    /** Finished with neither an error nor a cancel. */
    @get:JvmName("isSuccessValue")
    val isSuccess: Boolean get() = isFinished && !isCancelled && error == null

    fun isRunning(): Boolean = isRunning

    fun isFinished(): Boolean = isFinished

    fun isSuccess(): Boolean = isSuccess

    var onFinishCallback: Callback? = null

    var onFinishCallbackFun: ((TaskEvent) -> Unit)? = null

    @JvmName("setOnFinishCallbackFunction")
    fun setOnFinishCallbackFun(callback: (TaskEvent) -> Unit) {
        onFinishCallbackFun = callback
    }

    val onFinishSignal = TypedSignal<TaskEvent>()

    /** The engine's one thread: posted work runs on the next tick. */
    val threadController: ThreadController get() = ThreadController.main

    fun start() {
        check(!isStarted) { "task already started" }
        isStarted = true
        isRunning = true
        doStart()
    }

    /** Does the work; call [done] or [errorFinish] when it is over. */
    protected open fun doStart() {}

    /** Called when the task finishes, before the callbacks. */
    protected open fun doFinish(e: TaskEvent) {}

    /** Called when a running task is cancelled, before it finishes. */
    protected open fun doCancel() {}

    /** Finishes with success. */
    fun done() = finish()

    fun errorFinish(e: RsError) {
        if (!isRunning) return
        error = e
        finish()
    }

    fun cancel() {
        if (!isRunning) return
        isCancelled = true
        doCancel()
        finish()
    }

    open fun dispose() {
        if (isRunning) cancel()
        isDisposed = true
    }

    private fun finish() {
        if (!isRunning) return
        isRunning = false
        isFinished = true
        val e = TaskEvent(this)
        doFinish(e)
        onFinishCallback?.onFinish(e)
        onFinishCallbackFun?.invoke(e)
        onFinishSignal.dispatch(e)
    }

    companion object {
        /** Starts [task] and reports whether it succeeded when it finishes. */
        @JvmStatic
        fun start(task: Task, callback: (Boolean) -> Unit) {
            if (task.isFinished) {
                callback(task.isSuccess)
                return
            }
            task.onFinishSignal.add { e: TaskEvent -> callback(e.getTask().isSuccess) }
            if (!task.isStarted) task.start()
        }
    }
}
