/*
 * Plays the scene where a cat is caught near the fishing grandpa, with the cat on side A and
 * grandpa on side B. Grandpa finishes the sleep animation and plays the busted reaction in its
 * winter or summer variant. The cat plays its busted animation, then runs 200 units along negative
 * X, walks to a spot from TargetCatTree, sits and returns to AI. Both sides meet at a
 * BarrierCommand before their busted animations.
 */
package yo.nativeland.village.interactions

import rs.core.DirectionUtil
import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.AnimationProvider
import yo.lib.mp.gl.landscape.arena.ArenaInteraction
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.ScriptArenaPair
import yo.lib.mp.gl.landscape.arena.command.BarrierCommand
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.cat.Cat
import yo.nativeland.village.cat.ChangePoseCommand
import yo.nativeland.village.cat.FishingCat
import yo.nativeland.village.cat.TargetCatTree
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.commands.ExtractAiCommand
import yo.nativeland.village.commands.SetModeCommand
import yo.nativeland.village.grandpa.GrandpaBaseScene
import yo.nativeland.village.human.Human

class FishingCatInteraction(a: ScriptArenaActor, b: ScriptArenaActor): ScriptArenaPair(a, b, ArenaInteraction.StartMode.BOTH) {

    override fun stepA(s: ScriptArenaActor) {
        if (s !is FishingCat) throw IllegalArgumentException("Failed requirement.")

        // The cast assumes every FishingCat drives a Cat actor.
        val cat = s.arenaActor as Cat
        s.addCommand(BarrierCommand())
        s.addPlay("grandpa/fisher/fishing_busted")
        s.enqueueCallback {
            // The direction is normalized before the cat stands, so the pose change starts from a
            // normalized direction.
            s.direction2 = DirectionUtil.normalize(s.direction2)
            cat.setPose(AnimalPose.STAND)
        }
        s.addCommand(SetModeCommand("run"))
        // The target is taken from the current position: at worldX 500 the cat runs to x 300 and
        // keeps its worldZ.
        val goCommand = CommandGo(Vector2(s.arenaActor.worldX - 200f, s.arenaActor.worldZ))
        goCommand.waitCycle = true
        s.addCommand(goCommand)
        s.addCommand(SetModeCommand("walk"))
        // The walk target is built from this script and the cat, and the direction is ignored on
        // the way there.
        val commandGo = CommandGo(TargetCatTree(s).build(cat))
        commandGo.isIgnoreDirection = true
        s.addCommand(commandGo)
        s.addCommand(ChangePoseCommand(AnimalPose.SIT))
        s.commandQueue.add(ExtractAiCommand())
    }

    override fun stepB(s: ScriptArenaActor) {
        if (s !is GrandpaBaseScene) throw IllegalStateException("Check failed.")

        // Any season id other than "winter" uses the summer animations.
        val winter = s.landscapeView.context.moment.getSeasonId() == "winter"
        // Pending commands are dropped first, so that the barrier, the finish and busted animations
        // come next.
        s.commandQueue.clear()
        s.addCommand(BarrierCommand())
        s.addPlayBlended(if (winter) "fishing/winter/sleep/finish" else "fishing/summer/sleep/finish")
        s.addPlayBlended(if (winter) "fishing/winter/sleep/fishing_cat_busted" else "fishing/summer/sleep/fishing_cat_busted")
        s.enqueueCallback {
            // The fishing_sleep event is posted before the human switches to random mode.
            s.animationProvider.post(AnimationProvider.Event("fishing_sleep", s))
            s.humanActor.startRandom(Human.Mode.RANDOM)
        }
        s.commandQueue.add(ExtractAiCommand())
    }
}
