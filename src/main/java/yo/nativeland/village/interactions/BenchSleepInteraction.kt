/*
 * Scripts a shared bench nap. The grandma side (onBuildTurn) plays a sleep start and an idle loop
 * on its first call, then a finish plus AI extraction on its second. The grandpa side (onScript)
 * idles until that second call sets sleepDone, then leaves as well.
 */
package yo.nativeland.village.interactions

import kotlin.random.Random
import yo.lib.mp.gl.landscape.arena.ArenaInteraction
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.nativeland.village.commands.ExtractAiCommand
import yo.nativeland.village.grandma.ScriptGrandmaBench
import yo.nativeland.village.grandpa.GrandpaBenchScript

class BenchSleepInteraction(a: ScriptArenaActor, b: ScriptArenaActor, startNow: ArenaInteraction.StartMode): ArenaInteraction(a, b, startNow) {
    override fun onStop() {
        // Replaces any pseudo-Z on actorA's view with NaN once the interaction ends.
        actorA.view.setPseudoZ(Float.NaN)
    }

    private var sleepStarted = false
    private var sleepDone = false
    override fun onScript(s: ScriptArenaActor) {
        require(s is GrandpaBenchScript)
        s.enqueueCallback { s.view.setPseudoZ(actorB.arenaActor.worldZ + 1f)}
        if (sleepDone)
            s.enqueueCommand(ExtractAiCommand())
        else s.enqueueCommand(s.IdleCommand())
    }

    override fun onBuildTurn(s: ScriptArenaActor) {
        require(s is ScriptGrandmaBench)
        if (sleepStarted) {
            s.enqueueCommand(s.AnimationCommand("bench/sleep_finish"))
            s.enqueueCommand(ExtractAiCommand())
            sleepDone = true
        }
        else {
            // Example: nextInt(5, 7) returns 5 or 6, so 6 or 7 idle loops follow the start
            // animation.
            s.enqueueCommand(s.AnimationCommand("bench/sleep_start"))
            // Inclusive range: the idle loop plays one time more than the rolled number
            for (i in 0..Random.nextInt(5, 7)) {
                s.enqueueCommand(s.AnimationCommand("bench/sleep_idle"))
            }
            sleepStarted = true
        }
    }
}
