/*
 * Chooses grandma's next activity when the script sets up, checking options in a fixed priority
 * order: an available gift, cow milking, cat play, serving or clearing the milk bowl, knitting,
 * then a random pick among four candidate actions. Each branch queues one script or command and
 * returns, so later chances apply only when earlier branches fall through. When her tools are
 * active or no candidate is picked, it schedules a random wait instead.
 */
package yo.nativeland.village.grandma

import kotlin.random.Random
import rs.core.log
import rs.core.time.TimeUtil
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.nativeland.village.VillageArena
import yo.nativeland.village.cow.Cow
import yo.nativeland.village.grandpa.GrandpaKnitScene
import yo.nativeland.village.grandpa.RandomActivityBase
import yo.nativeland.village.human.GoTargetHumanCommand
import yo.nativeland.village.human.HumanAction
import yo.nativeland.village.interactions.CatPlayInteraction
import yo.nativeland.village.interactions.MilkingInteraction
import yo.nativeland.village.map.VillageLevel

class GrandmaWanderScript : RandomActivityBase("grandma_wander") {
    private val cow: Cow
        get() {
            return village.cow
        }
    private val grandma: Grandma
        get() = actor as Grandma

    private val village: VillageArena get() = village()

    private fun addSubScript(script: ScriptRunnable) = add(script)
    /**
     * Forwards to add exactly as addSubScript does.
     */
    private fun switchTo(script: ScriptRunnable) = add(script)

    /** The chooser drives [grandma] (a script given before it runs on her). */
    fun setSubject(grandma: Grandma) {
        actor = grandma
    }

    /** Queues [script] as grandma's next activity. */
    fun queue(script: ScriptRunnable) = add(script)

    /** Runs [script] first, then [callback] (Grandma.runScript wraps a caller's script so). */
    fun setInnerScript(script: ScriptArenaActor, callback: ((Any) -> Unit)?) = add(script) { callback?.invoke(script) }

    /** Runs [cmd] as the chooser's next step (Grandma.runCowVisit hands it the milking command). */
    fun addChild(cmd: ArenaCommand) = addCommand(cmd)

    /** Starts grandma's part of an interaction. */
    private fun startInteraction(script: ScriptRunnable) = add(script)

    /** Waits [ms] before the first choice. */
    fun setDelay(ms: Long) = addWait(ms)

    private fun findGiftTarget(): ArenaObstacle? {
        // Returns null when the gift manager has no gift for this actor's name; otherwise the gift
        // is wrapped as a target whose command builds an UnwrapGiftScript.
        val gift = village.giftManager.findGift(actor.name) ?: return null
        return UnwrapGiftScript.GiftUnwrapTarget(grandma, gift)
    }

    private fun chooseNextScript() {
        // While her tools are active, nothing else is checked and she is not stopped.
        if (grandma.getVillageTools().isActive()) {
            scheduleRandomWait()
            return
        }
        human.stopMoving()
        run {
            val script = findGiftTarget()
            if (script != null && script.isAvailable()) {
                addSubScript(GoTargetHumanCommand(script))
                return
            }
        }
        val cat = village.cat

        val time = TimeUtil.now()
        // Milking needs more than 12 hours (43,200,000 ms) since the stored milking timestamp,
        // with the cow at the level's milking spot and not busy; for example, a last milking 13
        // hours ago qualifies.
        if (TimeUtil.now() - arenaActor.landscapeInfo.getTimestamp("cow_milking_timestamp") > 43200000L && cow.spot == village.map.level.milkingSpot && !cow.isBusy()) {
            val milking = MilkingInteraction(grandma, cow)
            milking.prepare()
            grandma.setInteraction(milking)
            grandma.setTargetPoint(milking.meetingPoint)
            // If the cow cannot be reserved, the target point and the interaction are cleared and
            // selection falls through to the cat check.
            if (cow.tryReserve(milking.meetingPoint)) {
                startInteraction(milking.MilkScript())
                return
            }
            grandma.clearTargetPoint()
            grandma.setInteraction(null)
        }

        // There is a 10% chance to play with the cat when it is in the tree; if the cat cannot be
        // reserved, the interaction is cleared again.
        if (cat.spot == VillageLevel.Spot.TREE && Random.nextFloat() < 0.1f) {
            val catPlay = CatPlayInteraction(grandma, cat)
            // The interaction is set before reserving, but the target point only after a
            // successful reservation, so a failed reservation leaves just the interaction to
            // clear.
            grandma.setInteraction(catPlay)
            if (cat.tryReserve(catPlay.meetingPoint)) {
                grandma.setTargetPoint(catPlay.meetingPoint)
                val move = GoTargetHumanCommand(catPlay.PlayScript())
                // Clears both values once the walk finishes, matching what was set above.
                move.setOnFinish {
                    grandma.clearTargetPoint()
                    grandma.setInteraction(null)
                }
                addScript(move)
                return
            }
            grandma.setInteraction(null)
        }

        val bowlExists = village.milkBowl.isPlaced()
        // With no bowl placed, there is a 20% chance to take it out, stamping the time that the
        // take-in check below measures from.
        if (!bowlExists && Random.nextFloat() < 0.2f) {
            grandma.landscapeInfo.setGmtTimestamp("milk_bowl_takeout_timestamp")
            switchTo(ScriptGrandmaMilkBowlServe("take_out"))
            return
        }
        // The bowl is taken in when it is placed, not in use, and either empty or out for more
        // than 15 minutes (900,000 ms).
        if (bowlExists && !village.milkBowl.isInUse() && (time - grandma.landscapeInfo.getTimestamp(
                "milk_bowl_takeout_timestamp"
            ) > 1000L * 60 * 15 || !village.milkBowl.hasMilk())
        ) {
            grandma.landscapeInfo.resetTimestamp("milk_bowl_takeout_timestamp")
            switchTo(ScriptGrandmaMilkBowlServe("take_in"))
            return
        }
        // Knitting gets its 10% chance only after every earlier branch has fallen through.
        if (Random.nextFloat() < 0.1f) {
            val move = GoTargetHumanCommand(GrandpaKnitScene.KnitActor())
            move.startAnimation = "activity_knit"
            addScript(move)
            return
        }

        val next = pickRandomActor()
        if (next == null) {
            scheduleRandomWait()
            return
        }

        log("Grandma next script randomised id=${next.scriptId}")
        // The picked action is bound to this human and ticked before it is added.
        next.setHuman(human)
        next.tickInteraction()
        switchTo(next)
    }

    override fun setUpActors() {
        chooseNextScript()
    }

    override fun createCandidates(): Array<HumanAction> = arrayOf<HumanAction>(
        ScriptGrandmaBench(),
        ScriptGrandmaCoffee(),
        GrandmaYogaScript(),
        ScriptGrandmaIceSkating()
    )

    override fun onThink() {
        if (grandma.isBusy()) {
            addActivityCommand()
        } else {
            resetSchedule()
        }
    }

    companion object
}
