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
        /** Runs the village's [command] and ticks until the cat's scene [scriptId] has run to its end (at most [maxMinutes]). */
        fun runsToItsEnd(command: String, scriptId: String, maxMinutes: Int = 10): Boolean {
            val village = TestVillage(java.util.Calendar.JULY, actionIds = listOf(command))
            val scripts = CatScripts(village.arena.cat)
            check(village.landscape.runAction(command)) { "$command is not a village command" }
            return village.runUntil(maxMinutes) { scripts.ended(scriptId) }
        }
    }
}
