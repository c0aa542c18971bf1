/*
 * Plays a painting scene with grandpa painting on a bench and grandma posing on hers. Grandpa
 * plays a start, six main strokes each possibly preceded by an extra animation, and a final extra.
 * He then meets grandma at a BarrierCommand before his finish. Grandma starts and idles, and after
 * the barrier she waits 3000, reacts twice and returns to AI.
 */
package yo.nativeland.village.interactions

import kotlin.random.Random
import yo.lib.mp.gl.landscape.arena.ArenaInteraction
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.ScriptArenaPair
import yo.lib.mp.gl.landscape.arena.command.BarrierCommand
import yo.lib.mp.gl.landscape.arena.command.WaitCommand
import yo.nativeland.village.commands.DelayCommand
import yo.nativeland.village.commands.ExtractAiCommand
import yo.nativeland.village.grandma.ScriptGrandmaBench
import yo.nativeland.village.grandpa.GrandpaBenchScript

class MonaLisaInteraction(a: ScriptArenaActor, b: ScriptArenaActor, startNow: ArenaInteraction.StartMode): ScriptArenaPair(a, b, startNow) {

    override fun stepA(s: ScriptArenaActor) {
        if (s !is GrandpaBenchScript) throw IllegalArgumentException("Failed requirement.")

        s.addCommand(s.BenchCommand("artist/monalisa/start"))
        val steps = 6
        for (i in 0 until steps) {
            // nextInt(3) returns 0, 1 or 2, so each stroke gets its extra with a one-in-three
            // chance, two extras on average.
            if (Random.nextInt(3) == 0) s.addCommand(s.BenchCommand(GrandpaBenchScript.monalisaExtraAnims[i]))
            s.addCommand(s.BenchCommand(GrandpaBenchScript.monalisaMainAnims[i]))
        }
        // This index is always played, so monalisaExtraAnims must hold at least seven entries and
        // monalisaMainAnims at least six.
        s.addCommand(s.BenchCommand(GrandpaBenchScript.monalisaExtraAnims[steps]))
        s.addCommand(BarrierCommand())
        s.addCommand(s.BenchCommand("artist/monalisa/finish"))
        s.addCommand(DelayCommand(9))
        s.addCommand(ExtractAiCommand())
    }

    override fun stepB(s: ScriptArenaActor) {
        if (s !is ScriptGrandmaBench) throw IllegalArgumentException("grandma on bench expected")

        s.run {
            addCommand(BenchCommand("monalisa/start"))
            addCommand(BenchCommand("monalisa/idle"))
            addCommand(BarrierCommand())
            addCommand(WaitCommand(3000L))
            addCommand(BenchCommand("monalisa/reaction"))
            addCommand(BenchCommand("monalisa/reaction"))
            addCommand(ExtractAiCommand())
        }
    }
}
