package rs.core.task

/**
 * A task made of child tasks; it finishes when every child has finished. Children added as
 * parallel start at once; one added as not parallel starts when every child before it has
 * finished. A child added while the composite runs joins it. If a child fails, the composite
 * finishes with that child's error once all are over.
 *
 * In watcher mode the composite is never started by its owner: it starts no child itself and
 * finishes (on the tick after the last add, or later) once every added child has finished.
 */
open class CompositeTask : Task() {

    private class Child(val task: Task, val parallel: Boolean)

    private val children = ArrayList<Child>()

    private var isWatcher = false

    val taskCount: Int get() = children.size

    fun setWatcher(watcher: Boolean) {
        isWatcher = watcher
    }

    fun add(task: Task) = add(task, true, null)

    /** [name] only labels the child for a reader. */
    fun add(task: Task, parallel: Boolean, name: String?) {
        children.add(Child(task, parallel))
        task.onFinishSignal.add { _: TaskEvent -> onChildFinish() }
        if (isWatcher) {
            threadController.post { check() }
        } else if (isRunning) {
            startReady()
            check()
        }
    }

    /** Adds [task] unless it is null. */
    fun addOrNot(task: Task?) {
        if (task != null) add(task)
    }

    override fun doStart() {
        if (isWatcher) return
        startReady()
        check()
    }

    override fun doCancel() {
        children.forEach { it.task.cancel() }
    }

    private fun onChildFinish() {
        if (isWatcher) {
            check()
            return
        }
        if (!isRunning) return
        startReady()
        check()
    }

    private fun startReady() {
        for ((i, c) in children.withIndex()) {
            if (c.task.isStarted || c.task.isFinished) continue
            if (!c.parallel && children.subList(0, i).any { !it.task.isFinished }) break
            c.task.start()
        }
    }

    private fun check() {
        if (isFinished || children.any { !it.task.isFinished }) return
        if (isWatcher && !isStarted) start()
        val failed = children.firstOrNull { it.task.error != null }?.task?.error
        if (failed != null) errorFinish(failed) else done()
    }
}

/** The same role as [CompositeTask]. */
typealias CompoundTask = CompositeTask
