/*
 * Runs a grandpa ice skating scene by queueing scripted commands. onStart loads skate sounds,
 * picks how many steps to skate and sets the outfit. If the action is "jump", it instead poses one
 * animation partway through and returns. Each updateSkating call queues one random skate move
 * until the target is reached, then queues the ending and a stop. setAction only matters if it is
 * called before onStart, and onStop silences the shared sound helper.
 */
package yo.nativeland.village.grandpa

import kotlin.random.Random
import kotlin.random.nextInt
import rs.core.random.Randomizer
import yo.lib.mp.gl.landscape.arena.StopCommand
import yo.nativeland.village.commands.ClearCommand
import yo.nativeland.village.commands.DelayCommand
import yo.nativeland.village.human.SkateSoundHelper
import yo.nativeland.village.human.SkateSoundHelper.SkateSoundCommand
import yo.nativeland.village.pig.SkatesJudge

class GrandpaIceSkating : GrandpaBaseScene("grandpa_ice_skating") {

    /**
     * Number of skate moves queued so far, compared against targetSteps.
     */
    private var skateStep = 0

    private var targetSteps = 0

    private var action : String? = null

    /**
     * Lazy, so skateArena is first read on use rather than at construction.
     */
    val human: SkateSoundHelper by lazy { SkateSoundHelper(skateArena) }

    companion object {
        private val skateAnimations = arrayOf(
            "skates/skating", "skates/skating2", "skates/toe_loop", "skates/lastochka"
        )
    }

    init {
        setDirectionLocked(true)
    }

    override fun isAvailableInWinter(): Boolean {
        return !weather.isFine() && locationName == "winter"
    }

    override fun shouldSkipAnimation(baseAnim: String): Boolean {
        return false
    }

    override fun updateSkating() {
        if (skateStep < targetSteps) {
            skateStep++
            val animName = Randomizer.pick(skateAnimations)
            addScript(SkateSoundCommand(human, animName))
            return
        }
        // When no pig is present, about half of all endings also start a SkatesJudge script.
        if (!spine.hasPig() && Random.nextFloat() < 0.5f) {
            spine.runScript(SkatesJudge())
        }
        addScript(SkateSoundCommand(human, "skates/end"))
        addScript(DelayCommand(2))
        addScript(ClearCommand())
        addScript(skateEndCommand)
        addScript(StopCommand())
    }

    fun setAction(action: String?) {
        this.action = action
    }

    override fun onStop() {
        human.stopAll()
    }

    override fun onStart() {
        human.loadSounds()
        // The range is inclusive, so 8, 9 or 10 random moves come before the ending.
        targetSteps = Random.nextInt(8..10)
        animals.setOutfit("sport2")
        val action = this.action
        if (action == "jump") {
            val arena = arenaTrackPlayer
            arena.clear()
            val path = getNavigation().createPath(18).build()
            // Offsets from the path's first vertex: x is vertexList[0] + 80 and z is vertexList[1]
            // + 50.
            view.setWorldX(path.vertexList[0] + 80f)
            view.setWorldZ(path.vertexList[1] + 50f)
            val trackEntry = arena.playAnimation(0, "skates/lastochka", false)
            direction2 = 1
            // Starts 220/30 ≈ 7.33 into the animation; checkNotNull throws if no track entry was
            // returned.
            checkNotNull(trackEntry).setTrackTime(220 / 30f)
            return
        }

        if (hasFlag(1)) {
            placeAtPoint(18)
            direction2 = 2
        } else {
            playRandomAction()
            addScript(DelayCommand(3))
            addScript(DelayCommand(18))
        }
        enqueueCallback { animals.setDirection(1) }
        addScript(SkateSoundCommand(human, "skates/start"))
    }
}
