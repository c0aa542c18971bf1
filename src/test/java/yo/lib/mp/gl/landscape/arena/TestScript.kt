/*
 * A script that logs its init, each finished command by `name2` and whether it ended finished or
 * cancelled, and counts think calls, so that tests can assert on the trace.
 */
package yo.lib.mp.gl.landscape.arena

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

/** A script that records what happens to it; [setup] adds its first commands. */
open class TestScript(id: String, private val setup: TestScript.() -> Unit = {}) : ScriptArenaActor(id) {
    val log = ArrayList<String>()
    var thinkCount = 0

    override fun onInit() {
        log.add("init")
        // `setup` runs inside `onInit`, so the commands it adds are queued at init.
        setup()
    }

    override fun onThink() {
        thinkCount++
    }

    override fun onCommandFinished(c: ArenaCommand) {
        super.onCommandFinished(c)
        log.add("done:" + c.name2)
    }

    override fun doFinish() {
        super.doFinish()
        log.add(if (isCancelled) "cancelled" else "finished")
    }
}
