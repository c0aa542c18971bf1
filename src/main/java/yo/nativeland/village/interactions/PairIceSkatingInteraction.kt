package yo.nativeland.village.interactions

import kotlin.random.Random
import rs.core.util.StringUtil
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.BarrierCommand
import yo.nativeland.village.GoHouseObstacle
import yo.nativeland.village.commands.ExitCommand
import yo.nativeland.village.grandma.Grandma
import yo.nativeland.village.grandma.GrandmaBase
import yo.nativeland.village.grandpa.Grandpa
import yo.nativeland.village.grandpa.GrandpaBaseScene
import yo.nativeland.village.human.GoTargetHumanCommand
import yo.nativeland.village.human.SkateSoundHelper
import yo.nativeland.village.pig.SkatesJudge

class PairIceSkatingInteraction(val grandpa: Grandpa, private val grandma: Grandma) : BaseInteraction(grandpa, grandma) {
    /**
     * The same string serves as the key and as the activity name that both scripts check on each
     * human.
     */
    val name: String = "pair_ice_skating"

    override fun getKey() = name

    override fun GrandpaPart(): ArenaObstacle = GrandpaSkatingPlace()

    override fun GrandmaPart(): ArenaObstacle = GrandmaSkatingPlace()
    private val maxSteps = 18
    /**
     * This is drawn once per instance from 10 to 19; once phaseCount reaches it, each partner
     * plays the end animation and leaves.
     */
    private val randomLimit = Random.nextInt(10, 20)
    /**
     * Created on first use, which is the sound loading in onEnter.
     */
    private val skateSounds: SkateSoundHelper by lazy { SkateSoundHelper(village) }
    /**
     * Assigned by initAnimName and read by both partners during the middle steps.
     */
    lateinit var figureAnimName: String


    override fun onEnter() {
        skateSounds.loadSounds()
    }

    inner class GrandpaSkatingPlace: ArenaObstacle() {

        init {
            // Both skating places share this duration, priority 2 and looping.
            duration = maxSteps
            priority = 2
            setLooping(true)
        }

        override fun createScript(): ScriptRunnable {
            return object: GrandpaBaseScene("grandpa-pair-ice-skating") {

                override fun shouldSkipBaseAnim(baseAnim: String): Boolean = false

                override fun updateScript() {
                    // While both humans hold the activity, grandpa scratches his head if grandma
                    // is already in it; otherwise he joins this interaction through a callback.
                    if (humanActor.hasActivity(this@PairIceSkatingInteraction.name) && partnerHuman.hasActivity(this@PairIceSkatingInteraction.name)) {
                        if (partnerHuman.currentActivity == this@PairIceSkatingInteraction.name) {
                            addPlayBlended("mini_scene/scratch_head")
                        } else enqueueCallback { setInteraction(this@PairIceSkatingInteraction) }
                    }
                    else {
                        // If either human lacks the activity, grandpa walks to a looping
                        // GoHouseObstacle and exits.
                        val targetArena = GoHouseObstacle()
                        targetArena.setLooping(true)
                        addTrackCommand(GoTargetHumanCommand(targetArena))
                        addCommand(ExitCommand())
                    }
                }

                override fun onEnterScript() {
                    isReady = true
                    // The put-on-skates animation plays only when flag 1 is not set, and the
                    // pending activity is entered after it.
                    if (!hasFlag(1)) addPlayAnimation("skates_pair/put_skates")
                    enqueueCallback {
                        grandpaHuman.enterGoingActivityIfPending()
                    }
                }
            }
        }
    }

    inner class GrandmaSkatingPlace: ArenaObstacle() {
        init {
            priority = 2
            duration = maxSteps
            setLooping(true)
        }

        override fun createScript(): ScriptRunnable {
            return object: GrandmaBase("grandma-pair-ice-skating") {
                override fun shouldSkipBaseAnim(baseAnim: String): Boolean = false

                override fun updateScript() {
                    // Grandma checks grandpa through this class's field rather than through a
                    // partner reference.
                    if (humanActor.hasActivity(this@PairIceSkatingInteraction.name) && this@PairIceSkatingInteraction.grandpa.hasActivity(this@PairIceSkatingInteraction.name)) {
                        if (this@PairIceSkatingInteraction.grandpa.currentActivity == this@PairIceSkatingInteraction.name) {
                            // When grandpa holds the activity but is not yet in it, grandma queues
                            // nothing.
                            addPlayBlended("idle/0")
                        }
                    }
                    else {
                        // This uses the same go-home path as grandpa's script.
                        val targetArena = GoHouseObstacle()
                        targetArena.setLooping(true)
                        addTrackCommand(GoTargetHumanCommand(targetArena))
                        addCommand(ExitCommand())
                    }
                }

                override fun onEnterScript() {
                    isReady = true
                    // Grandma enters her pending activity at once, with no skates animation.
                    humanActor.enterGoingActivityIfPending()
                }

            }
        }
    }

    private fun addSkateAnim(s: ScriptArenaActor, name: String) {
        // Each skating animation goes through SkateSoundCommand, so the sound helper plays it by
        // name.
        s.addCommand(SkateSoundHelper.SkateSoundCommand(skateSounds, name))
    }

    // grandpa acts on odd steps, grandma on even ones
    override fun stepA(s: ScriptArenaActor) {
        if (s !is GrandpaBaseScene) throw IllegalArgumentException("Failed requirement.")

        // The side that acts increments stepCount and so passes the turn. For example, at 3 stepA
        // acts and raises it to 4, the next stepA returns, and stepB acts and raises it to 5.
        if (stepCount % 2 == 0) return

        stepCount++
        when {
            phaseCount == 0 -> {
                s.addCommand(BarrierCommand())
                addSkateAnim(s, "skates_pair/start")
            }
            phaseCount >= randomLimit -> {
                // Only grandpa's side may start SkatesJudge, with a one-in-two chance, and only
                // while the pig runs no script.
                if (!village.pig.isRunningScript && Random.nextFloat() < 0.5f) village.pig.runScript(SkatesJudge())
                s.addCommand(BarrierCommand())
                addSkateAnim(s, "skates_pair/end")
                // Reset comes before extractAI, so the actor is cleared before AI takes over.
                s.enqueueCallback { s.arenaActor.reset(); s.extractAI() }
            }
            else -> {
                s.addCommand(BarrierCommand())
                // figureAnimName is lateinit, so initAnimName must run before a middle step or
                // this throws. Both partners read the same field and skate the same figure.
                addSkateAnim(s, figureAnimName)
            }
        }
    }

    override fun stepB(s: ScriptArenaActor) {
        if (s !is GrandmaBase) throw IllegalArgumentException("Failed requirement.")

        // This mirrors stepA's gate, so grandma acts only on even counts.
        if (stepCount % 2 != 0)  return
        stepCount++
        when {
            phaseCount == 0 -> {
                s.addCommand(BarrierCommand())
                addSkateAnim(s, "skates_pair/start")
            }
            phaseCount >= randomLimit -> {
                s.addCommand(BarrierCommand())
                addSkateAnim(s, "skates_pair/end")
                s.enqueueCallback { s.arenaActor.reset(); s.extractAI() }
            }
            else -> {
                s.addCommand(BarrierCommand())
                addSkateAnim(s, figureAnimName)
            }
        }
    }

    override fun initAnimName() {
        // One figure is picked for the whole interaction, so both partners skate the same one.
        figureAnimName = skatingAnimNames.random()
    }
    companion object {
        /**
         * The candidate figure names come from StringUtil.numberedNames with the prefix
         * skates_pair/skating_.
         */
        private val skatingAnimNames = StringUtil.numberedNames("skates_pair/skating_", 3, 1)
    }
}
