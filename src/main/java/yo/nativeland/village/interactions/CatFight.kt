/*
 * Runs a two-cat fight as a turn-based arena interaction: cat1's handler (onScript) and cat2's
 * (onBuildTurn) take alternate turns, while advanceState walks FightState from IDLE to END and
 * picks the winning scene when it leaves LOOP. cat2 stays hidden from onStart until END, when each
 * cat is placed relative to startX according to winScene. Except for cat1 after an orange win,
 * each cat then runs to an exit before its AI is released. ApproachCatScript sets the interaction
 * only once both cats have the cat_fight activity pending and cat2 has taken it up.
 */
package yo.nativeland.village.interactions

import rs.core.DirectionUtil
import rs.core.random.WeightedRandom
import rs.core.service.Logger
import rs.lib.mp.sound.Sound
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.nativeland.village.ExitTarget
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.animal.GoTargetAnimalScript
import yo.nativeland.village.cat.Cat
import yo.nativeland.village.cat.CatScript
import yo.nativeland.village.cat.sit.SittingCat
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.commands.ExtractAiCommand
import yo.nativeland.village.commands.SetModeCommand

class CatFight(
    val cat1: Cat,
    val cat2: Cat)
    : BaseInteraction(cat1, cat2) {
    /**
     * Assigned in onStart, so calling onStop before onStart throws
     * UninitializedPropertyAccessException.
     */
    lateinit var soundFight: Sound
    val tag = "cat_fight"
    override fun onStop() {
        soundFight.stop()
    }
    /**
     * Hides cat2 for the fight; it is shown again in onBuildTurn's END branch.
     */
    override fun onStart() {
        cat2.setVisible(false)
        soundFight = world.getSound("village/cat_fight.ogg")
        soundFight.play()
    }

    /**
     * Changed only by advanceState; onScript and onBuildTurn read it on each turn.
     */
    private var state = FightState.IDLE
    /**
     * Each call moves one step; END is terminal, so further calls leave it there.
     */
    override fun advanceState() {
        when(state) {
            FightState.IDLE -> state = FightState.START
            FightState.START -> state = FightState.LOOP
            FightState.LOOP -> {
                // The outcome of the fight is picked by weight
                winScene = WeightedRandom(
                    0.5f to "scene/cats_fight/win_orange",
                    0.2f to "scene/cats_fight/win_black",
                    0.2f to "scene/cats_fight/win_draw"
                ).next()
                // winScene is chosen just before FINAL, so the FINAL scene and the END placements
                // use the same pick.
                state = FightState.FINAL
            }
            FightState.FINAL -> state = FightState.END
            FightState.END -> {}
        }
    }

    /**
     * Captured when the fight is built, before either cat moves. The END placements and
     * FightStartPlace measure from these values.
     */
    var startDirection = cat1.direction
        private set

    /**
     * Default until LOOP is left; both END branches compare it by string.
     */
    private var winScene = "scene/cats_fight/win_orange"
    var startX = cat1.worldX
        private set

    // Turns alternate: odd turns belong to cat1, even turns to cat2
    override fun onScript(s: ScriptArenaActor) {
        // Example: turn 1 passes and becomes 2, so this returns until onBuildTurn moves it to 3.
        if (turn % 2 == 0) return
        turn = turn + 1
        when (state) {
            FightState.START -> {
                s.stateMachine.playSound("village/cat_fight.ogg", false, 0.5f)
                s.enqueueCommand(PlayCommand("scene/cats_fight/start"))
            }
            FightState.LOOP -> {
                s.enqueueCommand(PlayCommand("scene/cats_fight/loop"))
            }
            FightState.FINAL -> {
                s.enqueueCommand(PlayCommand(winScene))
            }
            FightState.END -> {
                // Black win or draw: cat1 turns around and is placed away from startX before
                // running off. With startX 1000 and a sign of -1 after the flip, a black win puts
                // it at 600 and a draw at 828.
                if (winScene == "scene/cats_fight/win_black" || winScene == "scene/cats_fight/win_draw") {
                    cat1.direction = DirectionUtil.invert(cat1.direction)
                    val offset = if (winScene == "scene/cats_fight/win_black") 400f else 172f
                    cat1.worldX = startX + offset * DirectionUtil.sign(cat1.direction)
                    cat1.directionSet = false
                    cat1.setPose(AnimalPose.STAND)
                    val script = GoTargetAnimalScript(ExitTarget()).apply {
                        pendingAnimation = "run"
                    }
                    // The callback is queued after the run script; it resets the actor and
                    // releases its AI.
                    s.enqueueScript(script)
                    s.enqueueCallback {
                        s.arenaActor.resetState()
                        s.extractAI()
                    }
                } else {
                    // Orange win: cat1 keeps its spot, stands idle and is released at once.
                    cat1.setPose(AnimalPose.STAND)
                    cat1.playAnimation("idle/default")
                    s.arenaActor.resetState()
                    s.extractAI()
                }
            }
            else -> {}
        }
    }

    override fun onBuildTurn(s: ScriptArenaActor) {
        // Runs on even turns only, the counterpart of onScript's check.
        if (turn % 2 != 0) return
        turn = turn + 1
        // Before END this side queues nothing, though the turn still advances.
        if (state == FightState.END) {
            cat2.setVisible(true)
            cat2.directionSet = false
            // Black win: cat2 keeps its direction and is placed 120 from startX that way before
            // running off.
            if (winScene == "scene/cats_fight/win_black") {
                cat2.setPose(AnimalPose.STAND)
                cat2.worldX = startX + 120f * DirectionUtil.sign(cat2.direction)
                val script = GoTargetAnimalScript(ExitTarget()).apply {
                    pendingAnimation = "run"
                }
                s.enqueueScript(script)
            } else {
                // Orange win: cat2 faces cat1's direction and is placed 239 from startX. Draw: it
                // faces the other way and is placed 235 from startX.
                cat2.direction = if (winScene == "scene/cats_fight/win_orange") cat1.direction else DirectionUtil.invert(cat1.direction)
                val offset = if (winScene == "scene/cats_fight/win_orange") 239f else 235f
                cat2.worldX = startX + offset * DirectionUtil.sign(cat2.direction)
                val script = GoTargetAnimalScript(ExitTarget()).apply {
                    pendingAnimation = "run"
                }
                s.enqueueScript(script)
            }
            // Final cleanup: reset this actor, extract its AI, stop this script and reset cat2's
            // own script.
            s.enqueueCallback {
                s.arenaActor.resetState()
                s.enqueueCommand(ExtractAiCommand())
                s.stop()
                cat2.stopScriptAndReset()
            }
        }
    }

    /** The initiating cat's script (cat1's side). */
    fun FirstCatScript(): ScriptArenaActor = ApproachCatScript(this)

    /** What the second cat walks to: beside cat1, facing it; its script is cat2's side. */
    fun SecondCatTarget(): ArenaObstacle = SecondCatPlace()

    /** The fight's level. */
    fun getSpot(): ArenaLevel.LevelId = catPoint

    /** The side the first cat faces. */
    fun getDirection(): Int = startDirection

    /**
     * Read from cat1 on each access, so it follows cat1's current level.
     */
    val catPoint: ArenaLevel.LevelId
        get() = cat1.resolveLevelId()


    /**
     * Created both by FirstCatScript and by FightStartPlace.
     */
    class ApproachCatScript(private val catFight: CatFight): CatScript("CatFight") {
        // If both cats have the tag pending and cat2 has taken it up, this kicks cat2's script
        // when finishOnSit is set, sits, then sets the interaction. If cat2 has not taken it up,
        // it sits unless flag 1 is set. If either tag is missing, it heads for an exit.
        override fun onThink() {
            if (catFight.cat1.isActivityPending(catFight.tag) && catFight.cat2.isActivityPending(catFight.tag)) {
                if (catFight.cat2.activity == catFight.tag) {
                    catFight.cat2.arenaScript?.let { s ->
                        if (s.finishOnSit) s.onStart()
                    }
                    requestPose(AnimalPose.SIT)
                    enqueueCallback {
                        // The interaction is set only while cat2 still has a script; otherwise an
                        // error is logged.
                        if (catFight.cat2.script != null) {
                            setInteraction(catFight)
                        } else {
                            Logger.error("cat2.script is null")
                        }
                    }
                } else {
                    if (!hasFlag(1)) {
                        switchTo(SittingCat())
                    }
                }
            } else {
                enqueueScript(GoTargetAnimalScript(ExitTarget()))
            }
        }

        // Ends cat's activity before the base finish runs.
        override fun finish() {
            cat.finishActivity()
            super.finish()
        }
        override fun cancel() {
            // Passes cat1 to enterGoingActivityIfPending before the base cancel.
            catFight.cat1.enterGoingActivityIfPending()
            super.cancel()
        }
    }

    /**
     * Exact spot and facing for cat1: startX on catPoint, facing startDirection, read when the
     * place is constructed.
     */
    inner class FightStartPlace: ArenaObstacle(startX, catPoint) {
        init {
            setTargetDirection(startDirection)
            setExactPosition(true)
            setExactDirection(true)
        }
        override fun createScript(): ApproachCatScript {
            return ApproachCatScript(this@CatFight)
        }
    }

    class RetreatCatScript(private val catFight: CatFight): CatScript("CatFight2") {
        /**
         * Mirror of ApproachCatScript for cat2. With both tags pending, it kicks cat1's script
         * once cat1 has taken the tag up, and otherwise sits. Without them, if cat2 can return, it
         * becomes visible and runs back through CommandGo.
         */
        override fun onThink() {
            val cat1 = catFight.cat1
            val cat2 = catFight.cat2
            if (cat1.isActivityPending(catFight.tag) && cat2.isActivityPending(catFight.tag)) {
                if (cat1.activity == catFight.tag) {
                    cat1.arenaScript?.let { s ->
                        if (s.finishOnSit) s.onStart()
                    }
                } else {
                    switchTo(SittingCat())
                }
            } else if (cat2.canReturn()) {
                enqueueCallback {
                    cat2.setVisible(true)
                    cat2.directionSet = true
                }
                enqueueCommand(SetModeCommand("run"))
                enqueueCommand(CommandGo().apply { finishOnly = true })
            }
        }
        override fun cancel() {
            catFight.cat2.enterGoingActivityIfPending()
            super.cancel()
        }
    }

    /**
     * Placed 76 from cat1's worldX at construction time (not startX), in startDirection, at cat1's
     * worldZ and facing back toward it. Example: worldX 500 with a sign of 1 gives 576.
     */
    inner class SecondCatPlace : ArenaObstacle(cat1.worldX + 76f * DirectionUtil.sign(startDirection), catPoint) {
        init {
            setTargetZ(cat1.worldZ)
            setTargetDirection(DirectionUtil.invert(startDirection))
            setExactPosition(true)
            setExactDirection(true)
        }

        override fun createScript(): RetreatCatScript {
            return RetreatCatScript(this@CatFight)
        }
    }

    companion object {}

    /**
     * Declared in the order advanceState steps through.
     */
    enum class FightState {
        IDLE, START, LOOP, FINAL, END,
    }
}
