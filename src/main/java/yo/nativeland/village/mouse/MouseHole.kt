/*
 * Defines an arena obstacle at depth z for a mouse hole whose script plays "in" for ENTER or "out"
 * for EXIT. An EXIT hole then queues an ExitCommand, and an ENTER hole queues a FinishCommand that
 * ends the script.
 */
package yo.nativeland.village.mouse

import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.FinishCommand
import yo.nativeland.village.animal.AnimalScript
import yo.nativeland.village.commands.ExitCommand

class MouseHole(val holeDirection: HoleDirection, z: Float): ArenaObstacle(z) {
    init {
        this.z = z
        isExactStop = false
    }

    override fun createScript(): ScriptRunnable {
        return object : AnimalScript("mouseHole") {
            override fun doStart() {
                enqueueAnimation(if (holeDirection == HoleDirection.ENTER) "in" else "out")
                enqueueCommand(if (holeDirection === HoleDirection.EXIT) ExitCommand() else FinishCommand())
            }
        }
    }

    companion object {}

    enum class HoleDirection {
        ENTER,
        EXIT
    }
}
