/*
 * Runs on the UFO alongside a partner actor. start requires the UFO's going activity to match,
 * then enters it. The UFO starts at level 3's worldY: if that lies above the given height it is
 * clamped there at once, otherwise an absolute FlyCommand moves it to that height. Each onThink
 * idles while both keep the activity pending. After that, a grounded UFO just finishes, while an
 * airborne one flies along y -1 for 5000 and is then gone.
 */
package yo.nativeland.village.ufo

import rs.lib.mp.animator.AccelAnimator
import rs.lib.mp.animator.LinearAnimator
import rs.lib.mp.math.Vector3
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaFinishCommand
import yo.nativeland.village.commands.GoneCommand

class UfoAbductingActivity(private val partner: ArenaActor, private val activityId: String, private val height: Float): UfoActivity("ufo_abducting") {
    companion object {
    }

    override fun onThink() {
        if (ufo.isActivityPending(activityId) && partner.isActivityPending(activityId)) {
            playAnimation("fly/idle")
        } else if (!ufo.isAirborne) {
            addCommand(ArenaFinishCommand())
        } else {
            playAnimation("fly/start")
            val smc = FlyCommand(2.5f)
            smc.setDirection(Vector3(0f, -1f, 0f))
            smc.setAnimator(LinearAnimator())
            smc.setDuration(5000f)
            this.addCommand(smc)
            this.addCommand(GoneCommand())
        }
    }

    override fun start() {
        // Throws IllegalArgumentException unless the owning script set this activity as going.
        require(ufo.goingActivity == activityId)

        ufo.enterGoingActivity()

        if (!ufo.isAirborne) {
            this.stopMovement()
        }

        actor.worldY = arenaActor.levelWorldY(3)
        if (actor.worldY > height)
            actor.worldY = height
        else {
            val c = FlyCommand(0.5f)
            c.setAbsolute(true)
            c.setTarget(Vector3(actor.worldX, height, actor.worldZ))
            c.setAnimator(AccelAnimator())
            addCommand(c)
        }

        playAnimation("fly/end")
    }
}
