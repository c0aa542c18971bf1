package yo.nativeland.village.cat

import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.nativeland.village.TestVillage

/** Watches the scripts a cat runs: its script and the sub-scripts under it, tick by tick. */
internal class CatScripts(private val cat: Cat) {
    private val seen = LinkedHashSet<ScriptRunnable>()

    private fun look() {
        var s = cat.script
        while (s != null) {
            seen.add(s)
            s = s.subScript
        }
    }

    /** Whether a script with the id [scriptId] has started under the cat, and ended. */
    fun ended(scriptId: String): Boolean {
        look()
        return seen.any { it is ScriptArenaActor && it.scriptId == scriptId && it.isFinished }
    }

    companion object {
        /** Ticks [village] in 250 ms steps until [done], at most [maxSeconds] of clock time; true when [done]. */
        fun tickUntil(village: TestVillage, maxSeconds: Int, done: () -> Boolean): Boolean {
            repeat(maxSeconds * 4) {
                if (done()) return true
                village.tick(1, 250L)
            }
            return done()
        }

        /** Runs the village's [command] and ticks until the cat's scene [scriptId] has run to its end (at most [maxSeconds]). */
        fun runsToItsEnd(command: String, scriptId: String, maxSeconds: Int = 180): Boolean {
            val village = TestVillage(java.util.Calendar.JULY, actionIds = listOf(command))
            val scripts = CatScripts(village.arena.cat)
            check(village.landscape.runAction(command)) { "$command is not a village command" }
            return tickUntil(village, maxSeconds) { scripts.ended(scriptId) }
        }
    }
}
