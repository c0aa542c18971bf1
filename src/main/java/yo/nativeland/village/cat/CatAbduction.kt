/*
 * A UFO state pairing the UFO with a cat, in which a coin flip at the start decides whether the
 * cat is taken or only frightened. Both scripts play a "start" animation and a "loop" animation,
 * then "abduction" or "end", with barrier commands between the steps. The value in abduct decides
 * the branch in both setups. If the cat is taken, the UFO sends the victim an "end" partner
 * command and the cat is hidden. Otherwise the cat turns, jumps forward and runs away.
 * onStateFinish clears the abducted flag, so the cat can be taken again.
 */
package yo.nativeland.village.cat

import kotlin.random.Random

import rs.core.DirectionUtil

import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.StopScript
import yo.lib.mp.gl.landscape.arena.command.BarrierCommand
import yo.nativeland.village.commands.GoAwayCommand
import yo.nativeland.village.ufo.AbductionActivity
import yo.nativeland.village.ufo.Ufo
import yo.nativeland.village.ufo.UfoScript
import yo.nativeland.village.ufo.UfoStateBase

class CatAbduction(ufo: Ufo, cat: Cat) : UfoStateBase(ufo, cat) {

    private val cat: Cat = cat
    private var abduct: Boolean = false

    /**
     * Picks the animation folder from the actor's type: a Cat asking for "loop" gets
     * "scene/ufo/loop", and the Ufo gets "abduction/cat/loop". Any other actor throws
     * IllegalStateException.
     */
    private fun animationPath(actor: ArenaActor, name: String): String {
        val folder =
            when (actor) {
                is Ufo -> "abduction/cat"
                is Cat -> "scene/ufo"
                else -> throw IllegalStateException("Unexpected actor ${actor.name}")
            }
        return folder + "/" + name
    }

    override fun onStateStart() {
        getUfo().direction = cat.direction
        // The coin flip is stored once per state and read by both setupUfoScript and
        // setupTargetScript. Both scripts therefore end on the same branch.
        abduct = Random.nextBoolean()
        if (abduct) {
            // Throws if the cat is already marked abducted, so one cat can't be in two abductions
            // at once.
            check(!cat.getAbductedFlag().getValue())
            cat.getAbductedFlag().setValue(true)
        }
    }

    override fun onStateFinish() {
        // Resets the cat's speed factor to NaN, the same value the escape path sets. The cat's
        // wander goes on after the abduction, so the cat may be taken again: the flag is cleared.
        cat.setSpeedFactor(Float.NaN)
        cat.getAbductedFlag().setValue(false)
        super.onStateFinish()
    }

    override fun setupUfoScript(s: ScriptArenaActor) {
        require(s is UfoScript)
        val actor = s.getActor()
        s.addCommand(BarrierCommand())

        // Queued after the first barrier, so the cat's speed factor becomes 1 only when the UFO
        // script reaches this point, not at setup.
        s.enqueueCallback {
            cat.setSpeedFactor(1f)
        }

        s.runAnimation(animationPath(actor, "start"))
        s.addCommand(BarrierCommand())
        s.runAnimation(animationPath(actor, "loop"))
        s.addCommand(BarrierCommand())
        s.runAnimation(animationPath(actor, if (abduct) "abduction" else "end"))

        if (abduct) {
            // Only the abduction branch hands the victim an "end" partner command; in the escape
            // branch the cat's own script ends it by running off.
            s.addCommand(UfoStateBase.PartnerCommand("end", getVictim()))
        }

        s.enqueueCallback {
            s.getActor().clearActivity()
            s.complete()
        }
    }

    override fun setupTargetScript(s: ScriptArenaActor) {
        require(s is AbductionActivity)
        val actor = s.getActor()
        s.addCommand(BarrierCommand())

        s.runAnimation(animationPath(actor, "start"))
        s.addCommand(BarrierCommand())

        s.runAnimation(animationPath(actor, "loop"))
        s.addCommand(BarrierCommand())
        s.runAnimation(animationPath(actor, if (abduct) "abduction" else "end"))

        if (abduct) {
            // Taking the cat means turning off interaction, marking it abducted and hiding it;
            // StopScript then ends the cat's script at this point.
            s.enqueueCallback {
                cat.setInteractive(false)
                cat.setAbducted(true)
                cat.isVisible = false
            }
            s.runCommand(StopScript())

        } else {
            s.enqueueCallback {
                cat.direction = DirectionUtil.opposite(actor.direction)
                cat.playAnimation("run")
                cat.setPaused(false)
                // Shifts the cat 6 units times its scale along its new facing. With scale 2 and
                // directionSign -1, worldX drops by 12 before the run starts.
                cat.worldX = cat.worldX + cat.directionSign * 6f * cat.getScale()
                cat.setSpeedFactor(Float.NaN)
            }
            s.addCommand(GoAwayCommand().also { it.setRunning(true) })
        }
        s.enqueueCallback {
            s.getActor().clearActivity()
            s.complete()
        }
    }

    /**
     * Its id "catUfoAbduction" is the activity that CatWanderScript sets on the UFO before running
     * this. createState casts the main actor to Cat, so a non-cat main actor fails there.
     */
    class CatUfoAbductionStart(): AbductionActivity("catUfoAbduction") {
            override fun createState(): CatAbduction {
                return CatAbduction(getUfo(), getMainActor() as Cat)
            }
    }
}
