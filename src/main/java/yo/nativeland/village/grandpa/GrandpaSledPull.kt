/*
 * Runs a winter scene in which grandpa pulls a sled carrying a partner, either the pig or grandma,
 * from one side of the arena to the other. onStart queues, in order, a wait until the partner is
 * loaded, a callback that starts the partner's sitting script, a walk to the far side and a
 * finish. While the scene runs, updatePartner pins the partner to grandpa's position. The finished
 * flag, set when the partner's script is cancelled, stops that pinning and tells onDispose not to
 * finish the partner script.
 */
package yo.nativeland.village.grandpa

import rs.core.DirectionUtil
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaScript
import yo.lib.mp.gl.landscape.arena.FinishCommand
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.WaitForCommand
import yo.lib.mp.gl.landscape.arena.walk.SledWalk
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.grandma.GrandmaWanderScript
import yo.nativeland.village.grandma.ScriptGrandmaSitPulledSled
import yo.nativeland.village.pig.PigSitPulledSled

class GrandpaSledPull(private val partner: ArenaActor) : GrandpaBaseScene("ScriptGrandpaSledPull") {
    private var finished = false

    override fun isWinter(): Boolean {
        return !weather.isRaining && season == "winter"
    }

    override fun onStart() {
        stopMovement()
        grandpa.setWalkSet(SledWalk().also {
            it.setPrefix("sled")
        })
        grandpa.setAnimation("sled/0")
        grandpa.bounds.copyFrom(grandpa.boundsAnimated)
        grandpa.setLocation(stage.map.mainSpot.locationId)
        grandpa.direction = DirectionUtil.random()
        // Starting on the side opposite the facing direction lets the CommandGo walk cross the
        // whole arena.
        grandpa.worldX =
            grandpa.sideX(DirectionUtil.opposite(grandpa.direction))
        runScript(WaitForCommand { partner.isLoaded })
        enqueueCallback { startPartnerScript(it) }
        val c = CommandGo(grandpa.sideX(grandpa.direction))
        c.setActive(true)
        runScript(c)
        runScript(FinishCommand())
    }

    override fun updatePartner(dt: Long) {
        if (finished) return
        val partner = partner
        partner.setWorldX(grandpa.worldX)
        // A pig facing away from grandpa is shifted by scale × -179 × 2 times grandpa's direction
        // sign; with scale 1 and sign 1, that is -358.
        if (partner.getName() == "pig" && partner.getDirection() != grandpa.direction) {
            partner.setWorldX(partner.getWorldX() + (partner.scale
                .toFloat() * -179 * grandpa.directionSign * 2).toFloat())
        }
        partner.setWorldZ(grandpa.worldZ + 2)
    }

    private fun startPartnerScript(it: ArenaCommand) {
        partner.reset()
        partner.setDirection(grandpa.direction)
        if (partner.getName() == "pig") {
            // The pig gets a random facing, and updatePartner offsets it when that facing differs
            // from grandpa's.
            partner.setDirection(DirectionUtil.random())
        }
        val s: ArenaScript
        if (partner.getName() == "pig") {
            s = PigSitPulledSled()
        } else if (partner.getName() == "grandma") {
            s = GrandmaWanderScript()
            s.setInitialDirection(direction2)
            s.addCommand(
                ScriptGrandmaSitPulledSled()
            )
        } else error("Unexpected partner " + partner.getName())
        partner.runScript(s, { script -> onPartnerScriptDone(script) })
    }

    private fun onPartnerScriptDone(it: ScriptRunnable) {
        // Only a cancelled partner script ends this scene early.
        if (it.isCancelled) {
            finished = true
            finish()
        }
    }

    override fun onDispose() {
        // A cancelled scene cancels the partner script. Otherwise the partner script is finished,
        // unless the partner's own cancellation already ended the scene.
        if (isCancelled) {
            partner.script?.cancel()
        } else if (!finished) {
            partner.script?.finish()
        }
        grandpa.setWalkStyle(null)
        grandpa.bounds.copyFrom(grandpa.boundsAnimated)
        cleanup()
    }

    companion object
}
