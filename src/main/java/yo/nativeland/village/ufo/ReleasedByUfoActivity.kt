/*
 * Follows the same pattern as AbductionActivity, but places the UFO at a given position. Its x and
 * z come from the vector, and its worldY comes from the fly height at that depth. The UFO is
 * reset, shown and given a UfoAbductingActivity only once loadAsync has loaded it. The arena actor
 * is tagged at once and enters its going phase from a queued callback. onThink waits in 500 ms
 * steps while the UFO is going, then hands interaction to an AbductionState. stop finishes the
 * activity on both.
 */
package yo.nativeland.village.ufo

import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.ArenaFinishCommand
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.nativeland.village.VillageArena

class ReleasedByUfoActivity(private val position: Vector2, private val activityId: String): ScriptArenaActor("released_by_ufo") {
    val villageArena: VillageArena
        get() = this.actorState as VillageArena
    val ufo by lazy { villageArena.ufo }
    val command by lazy { UfoStateBase.AbductionState(ufo, arenaActor) }

    lateinit var animRelease: String
        @JvmName("animReleaseValue") get
        @JvmName("assignAnimRelease") set
    fun getAnimRelease(): String = animRelease
    fun setAnimRelease(value: String) { animRelease = value }

    override fun onThink() {
        if (ufo.isActivityPending(activityId) && arenaActor.isActivityPending(activityId)) {
            if (ufo.goingActivity == activityId) {
                this.addWait(500)
            } else {
                this.interaction = command
                command.joinScripts(this)
            }
        } else {
            this.addCommand(ArenaFinishCommand())
        }
    }

    override fun stop() {
        arenaActor.finishActivity()
        ufo.finishActivity()
    }

    override fun start() {
        ufo.worldX = position.toArray()[0]
        ufo.worldZ = position.toArray()[1]
        val flyHeight = Ufo.flyHeight
        // Computed before loading, from the worldZ just assigned, and captured by the load
        // callback.
        val y = ufo.requireProjector().unprojectY(flyHeight, ufo.worldZ)
        arenaActor.setActivity(this.activityId)
        ufo.loadAsync {
            ufo.stopScriptAndReset()
            ufo.show()
            ufo.setActivity(this.activityId)
            ufo.height = y
            ufo.runScript(UfoAbductingActivity(arenaActor, this.activityId,  y)) {
                ufo.finishActivity()
            }
        }
        this.enqueueCallback {
            arenaActor.enterGoingActivity()
        }
    }
}
