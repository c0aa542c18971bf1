package rs.core.task

/** Finishes (with success) when [other] finishes; starts [other] if nobody has. */
open class WaitTask(private val other: Task) : Task() {

    override fun doStart() {
        if (other.isFinished) {
            done()
            return
        }
        other.onFinishSignal.add { _: TaskEvent -> done() }
        if (!other.isStarted) other.start()
    }
}
