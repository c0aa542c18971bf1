/*
 * Drives a script that makes the UFO abduct the arena actor under one activity id. start resets
 * and shows the UFO, tags both with the id, places the UFO beside the actor at fly height and runs
 * a UfoAbductingActivity on it, whose end finishes the UFO's activity. While both still have the
 * activity pending, onThink waits in 500 ms steps as long as the UFO is in its going phase, then
 * hands interaction to the lazily built command. Once either drops the activity the script
 * finishes, and stop finishes it on both. Subclasses adjust it through onPrepareAbduction,
 * createState and updatePosition.
 */
package yo.nativeland.village.ufo

import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaFinishCommand
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.nativeland.village.VillageArena

open class AbductionActivity(private val activityId: String): ScriptArenaActor("abduction") {
    val villageArena: VillageArena
        get() = this.actorState as VillageArena
    @get:JvmName("ufoValue") val ufo by lazy { villageArena.ufo }
    val command by lazy { createAbductCommand() }

    var offsetX = 0f

    var animFinish: String? = null
        @JvmName("animFinishValue") get
        @JvmName("assignAnimFinish") set
    var animAbduct: String? = null
        @JvmName("animAbductValue") get
        @JvmName("assignAnimAbduct") set
    fun getAnimFinish(): String? = animFinish
    fun getAnimAbduct(): String? = animAbduct
    fun setAnimFinish(value: String?) { animFinish = value }
    fun setAnimAbduct(value: String?) { animAbduct = value }

    fun prepare() {
        onPrepareAbduction()
    }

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

    /**
     * Hook for subclasses, called from [prepare].
     */
    open fun onPrepareAbduction() {

    }

    protected open fun createAbductCommand(): UfoStateBase = createState()

    /** The cat's abduction names [createAbductCommand] so. */
    protected open fun createState(): UfoStateBase = UfoStateBase.DialogState(ufo, arenaActor)

    /** Hook to set [offsetX] before the UFO is placed next to the actor. */
    open fun updatePosition() {}

    fun getUfo(): UfoActor = ufo
    fun getMainActor(): ArenaActor = arenaActor

    override fun stop() {
        arenaActor.finishActivity()
        ufo.finishActivity()
    }

    override fun start() {
        ufo.stopScriptAndReset()
        ufo.show()
        arenaActor.setActivity(this.activityId)
        ufo.setActivity(this.activityId)
        ufo.partnerDirection = arenaActor.direction
        // Runs after partnerDirection is set, so an override can read it, and before the UFO is
        // placed, so a changed offsetX takes effect.
        updatePosition()
        ufo.worldX = arenaActor.worldX + offsetX
        ufo.worldZ = arenaActor.worldZ
        val flyHeight = Ufo.flyHeight
        // Needs the worldZ assigned just above, since the fly height is unprojected at that depth.
        val y = ufo.requireProjector().unprojectY(flyHeight, ufo.worldZ)
        ufo.height = y
        ufo.runScript(UfoAbductingActivity(arenaActor, this.activityId, y)) {
            ufo.finishActivity()
        }
        this.enqueueCallback {
            arenaActor.enterGoingActivity()
        }
    }
}
