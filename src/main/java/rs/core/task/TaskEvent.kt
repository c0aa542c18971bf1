package rs.core.task

/** What finish callbacks and signals receive: the task that finished. */
open class TaskEvent(private val task: Task) {
    fun getTask(): Task = task
}
