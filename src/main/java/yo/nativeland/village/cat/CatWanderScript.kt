/*
 * Drives one cat's wandering through a non-cancellable script. Each step places a detached cat,
 * then prefers a level target (gift request, bench, tree). Failing that it rolls for a UFO
 * abduction, and otherwise walks to a wander target that may lead to a fight or idling. While
 * running it listens for "beware_road" events. It accepts grandma's play and knit requests by
 * blocking its command processor until a queued callback starts the activity's child script. The
 * busy flag covers the time between accepting and that callback, so onExit does nothing then.
 */
package yo.nativeland.village.cat

import kotlin.random.Random

import rs.core.DirectionUtil
import rs.core.MpLogger
import rs.core.TraceFlags
import rs.core.log
import rs.core.service.CrashReporter
import rs.core.time.TimeUtil
import rs.lib.mp.script.ScriptRunnable

import yo.lib.mp.gl.landscape.arena.ActivityReply
import yo.lib.mp.gl.landscape.arena.ArenaEventBus
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.command.WaitForCommand
import yo.nativeland.village.ExitTarget
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.animal.AnimalTargetValidator
import yo.nativeland.village.animal.GoTargetAnimalScript
import yo.nativeland.village.animal.LevelAnimalTarget
import yo.nativeland.village.interactions.InteractionCatFight
import yo.nativeland.village.interactions.InteractionGrandmaCatKnit
import yo.nativeland.village.interactions.InteractionGrandmaCatPlay
import yo.nativeland.village.map.VillageLevel
import yo.nativeland.village.ufo.Ufo

class CatWanderScript constructor(cat: Cat? = null): CatScript("CatWander"), ArenaEventBus.Listener {
    /**
     * Kept across steps, so the cat keeps heading for the same wander target. It is cleared when a
     * level target wins, when validation fails and in onExit; walkAround requires it to be null.
     */
    private var walkTarget: ArenaObstacle? = null
    private var busy: Boolean = false
    private val targetValidator = AnimalTargetValidator(this)

    init {
        setCancellable(false)
        if (cat != null) setActor(cat)
    }

    /** The interaction the cat is sent into (kept for the interaction's parts). */
    var interactionKey: String? = null
        private set

    fun setInteractionKey(key: String?) {
        interactionKey = key
    }

    /**
     * A cat in the scene must stand on a level (onNextStep checks it), so one put there with none
     * is placed first. Sent into an interaction, the cat is going to its activity (the part's
     * script enters it).
     */
    override fun placeActor() {
        val cat = getScriptCat()
        if (cat.isInArena() && cat.getLevelId() == ArenaLevel.LevelId.getUndefined()) placeCat()
        val key = interactionKey ?: return
        // An activity the cat already has or is going to wins; the key is only set when both are
        // empty.
        if (cat.activity == null && cat.goingActivity == null) cat.goingActivity = key
    }

    /** The cat leaves the interaction's activity with the wander. */
    override fun doFinish() {
        super.doFinish()
        val key = interactionKey ?: return
        val cat = getScriptCat()
        // Finishes the activity only if it is still this interaction's key, so an activity the cat
        // has moved on to is left alone.
        if (cat.activity == key || cat.goingActivity == key) cat.finishActivity()
    }

    /** The wander drives [cat] (a script given before it runs on the cat). */
    fun setSubject(cat: Cat) = setActor(cat)

    /** Rest mode (the cat's daily life): the cat is first placed, at random or at its usual spot. */
    fun setRestMode() = scheduleIdleOrWander()

    /** The cat, placed by the caller, is abducted by the UFO, then wanders on. */
    fun setUfoMode() {
        // The UFO's activity is set before the abduction is queued; startUfoAbduction then waits
        // for the UFO to be idle.
        getUfo().setActivity("catUfoAbduction")
        startUfoAbduction()
    }

    /** The cat fights the second cat, then wanders on. */
    fun setFightMode() = playCatFight()

    override fun onFinish() {
        getActivityRegistry().removeListener(this)
    }

    override fun onStart() {
        // Registered on start and removed in onFinish, so events reach the script only while it
        // runs.
        getActivityRegistry().addListener("beware_road", this)
    }

    /**
     * Drops queued commands and sets busy until the callback queued here runs. Callbacks queued
     * after this call therefore run with busy already false.
     */
    private fun beginActivity() {
        clearCommands()
        busy = true
        enqueueCallback {
            busy = false
        }
    }

    override fun onEvent(e: Any) {
        handleEventTyped(e as ArenaEventBus.Event)
    }


    /**
     * A detached cat is placed first, which also gives it a level. The undefined-level check after
     * that guards every later target choice.
     */
    override fun onNextStep() {
        if (!getActor().isAttached()) {
            placeCat()
            maybePlayOnBackyard()
        }

        if (getScriptCat().getLevelId() == ArenaLevel.LevelId.getUndefined()) {
            throw IllegalStateException("level undefined")
        }
        val levelTarget = pickTarget()
        if (levelTarget != null && levelTarget.isValid()) {
            walkTarget = null
            runCommand(GoTargetAnimalScript(levelTarget).also { it.setImportant(true) })
            return
        }

        // The chance per step is the abduction rate times 0.02; a rate of 0.5 gives a 1% roll. The
        // UFO must also be allowed for this cat and not busy.
        if (Random.nextFloat() < getUfo().getAbductionRate() * 0.02f) {
            if (getArena().isUfoAllowedFor(getScriptCat()) && !getUfo().isBusy()) {
                getUfo().setActivity("catUfoAbduction")
                startUfoAbduction()
                return
            }
        }
        var target = walkTarget
        if (target == null) {
            target = pickWanderTarget()
            walkTarget = target
        }
        // When validation returns null, the target is dropped but still walked to once, with no
        // idle or fight follow-up.
        val validTarget: ArenaObstacle? = targetValidator.validate(target)
        if (validTarget == null) {
            walkTarget = null
            runCommand(GoTargetAnimalScript(target))
            return
        }
        // A validated walk is followed by checkIdleAction. walkTarget stays set, so the next step
        // reuses it.
        runCommandThen(GoTargetAnimalScript(validTarget)) { script ->
            checkIdleAction(script)
        }
    }

    /**
     * The order is a pending gift request, then the bench spot, then the tree. On the bench the
     * result of pickBenchTarget is returned even when it is null, and the tree target only counts
     * if it is valid.
     */
    private fun pickTarget(): ArenaObstacle? {
        val reaction = getArena().giftRegistry.findRequest(getMainActor().name)
        if (reaction != null) {
            return CatMoroz.Target(getScriptCat(), reaction)
        }
        if (getCurrentSpot() == VillageLevel.Spot.BENCH) {
            return pickBenchTarget()
        }
        if (getCurrentSpot() == VillageLevel.Spot.TREE) {
            val result: ArenaObstacle = TargetCatTree(this)
            if (result.isValid()) return result
        }

        return null
    }

    // After a finished walk the cat either starts a fight or idles
    private fun checkIdleAction(script: ScriptRunnable) {
        // A cat already taken for an activity (an accepted request) goes to it instead.
        if (getScriptCat().hasActivity()) return
        // Only a walk that finished normally leads on: 10% of the time to a fight, otherwise to
        // CatIdleScript.
        if (!script.isCancelled && !script.isAborted()) {
            if (Random.nextFloat() < 0.1f) {
                playCatFight()
                return
            }
            runCommand(CatIdleScript())
        }
    }

    fun maybePlayOnBackyard() {
        // Only on the backyard spot, with a 10% chance; the play target keeps the cat's current
        // facing.
        if (getCurrentSpot() == VillageLevel.Spot.BACKYARD && Random.nextFloat() < 0.1f) {
            runCommand(GoTargetAnimalScript(BackyardPlay.Target(getScriptCat().direction)))
        }
    }

    private fun idleOrWander() {
        // Half the time the cat is put at a random place from the layout's start spot; otherwise
        // placeCat picks its usual spot.
        if (Random.nextFloat() < 0.5f) {
            getAnimal().setSpot(getVillageMap().getLayout().getStartSpot())
            getAnimal().placeRandomly()
        } else {
            placeCat()
            maybePlayOnBackyard()
        }
    }

    fun scheduleIdleOrWander() {
        enqueueCallback {
            idleOrWander()
        }
    }

    fun playCatFight() {
        // Nothing in the callback runs until the second cat is idle; its scripts are stopped
        // before it is put into the fight.
        addCommand(WaitForCommand(getSecondCat().getIdleCondition()))

        enqueueCallback {
            getSecondCat().stopScripts()
            val interactions = InteractionCatFight(getScriptCat(), getSecondCat())
            // Option 1 makes this cat the initiator: it stops and sits, and the flag is passed to
            // the second cat's walk script.
            val willStart = hasOption(1)
            if (willStart) {
                getScriptCat().stopMoving()
                getScriptCat().setPose(AnimalPose.SIT)
            }
            getSecondCat().setActivity("cat_fight")
            // In rd builds this throws if the second cat's activity still equals its requested
            // activity after setActivity.
            if (MpLogger.rd) {
                if (getSecondCat().getActivity() == getSecondCat().getRequestedActivity()) {
                    throw IllegalStateException("cat2 activity state broken")
                }
            }

            // Leftover commands are only reported, not cleared, before the first cat's fight
            // script is attached.
            if (!getCommandProcessor().isEmpty()) {
                CrashReporter.report("no commands must be on stack here")
            }
            getScriptCat().setActivity("cat_fight")
            attachScript(interactions.FirstCatScript())

            // The second cat is placed at the interaction's spot, facing opposite to the
            // interaction's direction, in the black skin. It then walks to its fight target under
            // this script's activity id.
            getSecondCat().setSpot(interactions.getSpot())
            getSecondCat().direction = DirectionUtil.opposite(interactions.getDirection())
            getSecondCat().placeOnLevel()
            getSecondCat().setSkin("black")
            getSecondCat().stopMoving()
            getSecondCat().runScript(GoTargetAnimalScript(interactions.SecondCatTarget()).also { script -> script.setActivityId(getActivityId()); script.setInitiator(willStart) })
        }
    }

    fun startUfoAbduction() {
        addCommand(WaitForCommand(getUfo().getIdleCondition()))

        enqueueCallback {
            // The pose is reset only after the UFO is idle, right before the abduction activity
            // starts.
            getScriptCat().resetPose()
        }

        val script = CatAbduction.CatUfoAbductionStart()
        runCommand(script)
    }

    override fun onExit(): Boolean {
        // While an accepted activity is pending, exit is claimed as handled without hiding or
        // moving the cat.
        if (busy) return true
        getAnimal().isVisible = false
        // Must be cleared before walkAround, which raises an error if a target is still set.
        walkTarget = null
        walkAround()
        return true
    }

    private fun walkAround() {
        val loc = getArena().map.getLayout().getStartSpot()
        var direction = getAnimal().direction
        // In 10% of cases the cat walks back the opposite way.
        if (Random.nextFloat() < 0.1f) {
            direction = DirectionUtil.opposite(getAnimal().direction)
        }

        val walkTarget = walkTarget
        if (walkTarget != null) error("walkTarget is $walkTarget")
        walkToSpot(loc, direction) {
            maybePlayOnBackyard()
        }
    }

    private fun pickWanderTarget(): ArenaObstacle {
        if (getScriptCat().getLevelId() == VillageLevel.Spot.BACKYARD) {
            val backyardTarget = BackyardSpot.Target(getArena())
            // Multiplying by the facing sign makes dx positive only when the spot lies ahead.
            // Target x 100, cat x 40, facing sign +1 gives dx 60, which allows the 20% roll.
            val dx = (backyardTarget.getTargetX() - getScriptCat().worldX) * DirectionUtil.sign(getScriptCat().direction)
            if (dx > 0f && Random.nextFloat() < 0.2f) {
                return backyardTarget
            }
        }
        if (getScriptCat().getLevelId() == VillageLevel.Spot.TREE) {
            val tree = TargetCatTreeShake(this)
            // Tree shake is offered only while it isn't already active, on a 20% roll, and when
            // the target is available to this actor.
            if (!getActivityRegistry().isActive("tree_shake") && Random.nextFloat() < 0.2f && tree.isAvailableFor(getActor())
            ) {
                return tree
            }
        }
        // Never returns null. Half the time it tries a random target, and it falls back to a new
        // ExitTarget.
        if (Random.nextFloat() < 0.5f) {
            findRandomTarget()?.let { return it }
        }
        return ExitTarget()
    }

    private fun pickBenchTarget(): LevelAnimalTarget? {
        val milkBowl = getArena().milkBowl
        // A full bowl with the milk_bowl activity active comes first, but only if its target is
        // valid.
        if (getActivityRegistry().isActive("milk_bowl") && milkBowl.isFull())
        {
            val bowlTarget = TargetCatMilkBowl(getArena())
            if (bowlTarget.isValid()) return bowlTarget
        }

        // Grandma's bench wins once the last bench visit is older than a random 10 to 99 seconds.
        // A roll of 50 gives 50000 ms.
        if (getActivityRegistry().isActive("grandma_bench") && (TimeUtil.currentTimeMillis() - getArena().getCatMemory().getLastBenchTime() > Random.nextInt(10, 100) * 1000L)) {
            return TargetCatGrandmaBench(this)
        }
        // An unfilled bowl is visited when the last milk time is older than a random 30 to 59
        // seconds.
        if (getActivityRegistry().isActive("milk_bowl") && !milkBowl.isFull()
            && (TimeUtil.currentTimeMillis() - getArena().getCatMemory().getLastMilkTime() > Random.nextInt(30, 60) * 1000L)
        ) {
            return TargetCatMilkBowl(getArena())
        }

        return null
    }

    /**
     * A busy cat rejects every request. "cat_play_grandma" is accepted only at the tree and
     * "activity_knit" only on the bench or while hidden. Any other id passes.
     */
    override fun onActivityRequest(activityId: String): ActivityReply {
        if (getScriptCat().isBusy()) return ActivityReply.REJECT
        if (activityId == "cat_play_grandma" && getScriptCat().getLevelId() == VillageLevel.Spot.TREE) {
            val interactions = getArena().getGrandma().getCurrentInteraction() as InteractionGrandmaCatPlay
            getScriptCat().setActivity(activityId)
            beginActivity()
            enqueueCallback {
                getCommandProcessor().setBlocked(false)
                if (getScriptCat().getLevelId() != VillageLevel.Spot.TREE) error("Check failed.")
                val playScript = GoTargetAnimalScript(interactions.PlayTarget())
                playScript.setActivityId(activityId)
                runChildScript(playScript)
            }
            // The processor stays blocked from here until the queued callback unblocks it. This
            // keeps other commands from running between accepting and starting the play script.
            getCommandProcessor().setBlocked(true)
            return ActivityReply.ACCEPT
        }

        if (activityId == "activity_knit" && (getScriptCat().getLevelId() == VillageLevel.Spot.BENCH || !getScriptCat().isVisible)) {
            log("cat before play knit, cat.levelId=${getScriptCat().getLevelId()}, cat.isVisible=${getScriptCat().isVisible}")

            // Tracing stays on from accepting the knit until the queued callback turns it off.
            TraceFlags.setEnabled(true)
            val interactions = getArena().getGrandma().getCurrentInteraction() as InteractionGrandmaCatKnit
            getScriptCat().setActivity(activityId)
            beginActivity()
            enqueueCallback {
                getCommandProcessor().setBlocked(false)
                // A hidden cat is first put back on the bench, visible, before knitting.
                if (!getScriptCat().isVisible) {
                    getScriptCat().setSpot(VillageLevel.Spot.BENCH)
                    getScriptCat().direction = 2
                    getScriptCat().placeOnLevel()
                    getScriptCat().isVisible = true
                }
                TraceFlags.setEnabled(false)
                // Commands left at this point are recorded in the crash key, reported, and cleared
                // by resetting the cat's scripts before the knit script runs.
                if (!getCommandProcessor().isEmpty()) {
                    CrashReporter.setCustomKey("commands", getCommandProcessor().getCommands().map { it.getName() }.joinToString(", "))
                    CrashReporter.report("CommandProcessor is not empty")
                    getScriptCat().resetScripts()
                }
                val playScript = GoTargetAnimalScript(interactions.KnitTarget())
                playScript.setActivityId(activityId)
                runChildScript(playScript)
            }
            getCommandProcessor().setBlocked(true)
            // Also made non-interruptible; nothing in this method turns that back.
            getCommandProcessor().setInterruptible(false)
            return ActivityReply.ACCEPT
        }
        return ActivityReply.PASS

    }

    private fun getSecondCat(): Cat {
        return getArena().secondCat
    }

    fun getUfo(): Ufo {
        return getArena().getUfo()
    }

    fun handleEventTyped(event: ArenaEventBus.Event) {
        // Logs every received event only when verbose or for the debug target actor.
        if (isVerbose() || getActor().isDebugTarget()) {
            log("===${getMainActor().name}.onEvent(${event.getId()})")
        }

        if (event.getId() == "beware_road") {
            // road warnings are ignored here
        }
    }

    /**
     * Attaches if needed, then picks a random facing of 1 or 2 and the start spot. A full active
     * bowl or an active grandma_bench moves the cat to the bench. Failing those, an active fishing
     * moves it to the tree with facing 2. placeOnLevel comes last so the chosen spot applies.
     */
    fun placeCat() {
        if (!getAnimal().isAttached()) {
            attachActor()
        }
        getAnimal().isVisible = true
        getAnimal().direction = if (!Random.nextBoolean()) 2 else 1
        getAnimal().setSpot(getArena().map.getLayout().getStartSpot())
        val milkBowl = getArena().milkBowl
        if ((milkBowl.isActive() && milkBowl.isFull()) || getLandscape().getActivityRegistry().isActive("grandma_bench")) {
            getAnimal().setSpot(VillageLevel.Spot.BENCH)
        } else if (getLandscape().getActivityRegistry().isActive("fishing")) {
            getAnimal().direction = 2
            getAnimal().setSpot(VillageLevel.Spot.TREE)
        }
        getAnimal().placeOnLevel()
    }
}
