/*
 * Drives a cow's scripted behaviour in the village: each think picks the next step, and activity
 * checks, UFO abduction and scene setup steer it from outside. onThink goes in order: a ready gift
 * interaction first, then a rare winter idle in winter, then a pending return to the pasture, then
 * an idle scene. pastureReturnPending is shared state: updateBehavior and moveToBackyard set it,
 * and onThink clears it once the cow stands on a surface and isn't skating. Abduction runs as a
 * chain of callbacks: startAbduction, then releaseFromUfo, then handleBusted, then walkForward.
 * Scenes call setSubject, setAbducted, insert and setGrazeAnimation before the script starts, and
 * doStart then acts on them.
 */
package yo.nativeland.village.cow

import kotlin.math.abs
import kotlin.random.Random

import rs.core.DirectionUtil
import rs.core.random.RandomSource
import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable

import yo.lib.mp.gl.landscape.arena.ActivityResult
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.RunScriptCommand
import yo.nativeland.village.animal.GoTargetAnimalScript
import yo.nativeland.village.animal.AnimalScript
import yo.nativeland.village.cattle.CattleBehavior
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.commands.StartStepCommand
import yo.nativeland.village.commands.DelayCommand
import yo.nativeland.village.interactions.InteractionGrandmaCowMilk
import yo.nativeland.village.map.VillageLevel.Spot as VillageLevelSpot
import yo.nativeland.village.ufo.ReleasedByUfoActivity
import yo.nativeland.village.ufo.UfoAbductingActivity
import yo.nativeland.village.ufo.UfoActor

class CowWander : AnimalScript("cow_wander") {

    /**
     * Set by updateBehavior and moveToBackyard; while true, each onThink moves the cow to the
     * pasture spot, and it is cleared only once the cow is on a surface and not skating.
     */
    private var pastureReturnPending = false

    private var tag: String? = null

    init {
        setNeedsUpdate(false)
    }

    /**
     * Runs updateBehavior through runScript, so it goes through the script runner and not straight
     * from the caller.
     */
    fun resumeIdle() {
        runScript {
            updateBehavior()
        }
    }

    /**
     * The UFO's animation provider command is queued before the abduction activity; when that
     * activity ends, releaseFromUfo continues with the same underUfo value.
     */
    fun startAbduction(underUfo: Boolean) {
        enqueueCommand(AnimationProviderCommand(getUfo().getAnimationProvider()))
        val abductionActivity = CowAbductionUfo()
        addScript(abductionActivity) { releaseFromUfo("cowUfoAbduction", underUfo, it) }
    }

    private fun releaseFromUfo(activityState: String, underUfo: Boolean, script: ScriptRunnable) {
        // If the abduction script was stopped, the cow is not released and the chain ends here.
        if (script.isStopped) return
        getCow().setActivityState(activityState)
        getUfo().setActivityState(activityState)
        val currentScript = getUfo().currentScript
        // Only when the UFO is running its abducting activity is that script queued on this cow's
        // command queue.
        if (currentScript is UfoAbductingActivity) {
            enqueueCommand(RunScriptCommand(currentScript))
        }
        addWait(5000)
        // doStart passes true, so the cow lands on the meadow; tryUfoAbduction passes false, so it
        // lands on the pasture.
        val startSpot = if (underUfo) {
            getVillageMap().meadow().getSpot()
        } else {
            getVillageMap().pasture().getSpot()
        }
        getCow().setLocation(startSpot)
        val walkRange = getCow().getWalkRange()
        // Lowering the range start to minus the cow's width lets the random x fall slightly past
        // the normal walk start.
        walkRange.setStart(-getCow().getWidth())
        val x = RandomSource.randomInRange(walkRange)
        getCow().setDirection(DirectionUtil.fromValue(-x))
        val cowActivity = ReleasedByUfoActivity(Vector2(x, getCow().getZone().getZ()), activityState)
        cowActivity.setAnimRelease("scene/abduction/release")
        // When the release activity ends, handleBusted decides whether the cow plays the busted
        // sequence.
        addScript(cowActivity) { handleBusted(underUfo, this, it) }
    }

    private fun handleBusted(
        underUfo: Boolean,
        r: CowWander,
        script: ScriptRunnable
    ) {
        if (script.isStopped) return
        // The busted sequence always plays after a release under the UFO, and otherwise with
        // chance 0.5.
        if (underUfo || Random.nextFloat() < 0.5f) {
            val com = StartStepCommand()
            // The queue order matters: a start step with the leg from getLeadingLeg(2), a delay of
            // 2, the busted animation, a forward step in walkForward, and then Recover.
            com.leadingLeg = r.getCow().getLeadingLeg(2)
            r.enqueueCommand(com)
            r.enqueueCommand(DelayCommand.create(2))
            r.enqueueAnimation("scene/abduction/busted")
            r.runScript { walkForward(r, it) }
            r.enqueueScript(AnimalScript.Recover())
        }
    }

    private fun walkForward(r: CowWander, script: ScriptRunnable) {
        r.getCow().enqueueWalkStep()
        // d = sign(direction) × 143.7 × pixel scale; for example, sign 1 and pixel scale 0.5 move
        // worldX forward by 71.85, and sign −1 moves it back by the same amount.
        val d = DirectionUtil.sign(r.getCow().getDirection()) * 143.7f * r.getCow().getPixelScale()
        r.getCow().setWorldX(r.getCow().getWorldX() + d)
    }

    /**
     * On a coin flip the cow either keeps its direction and waits a random cattle duration before
     * walking, or turns around and walks to the backyard at once; either way, a pasture return is
     * flagged.
     */
    private fun moveToBackyard() {
        pastureReturnPending = true
        val target = VillageLevelSpot.BACKYARD
        val direction: Int
        if (Random.nextFloat() < 0.5f) {
            direction = getWalker().getDirection()
            addWait(CattleBehavior.randomWaitDuration())
        } else {
            direction = DirectionUtil.reverse(getWalker().getDirection())
        }
        walkTo(target, direction)
    }

    private fun milkCow(r: CowWander, milking: InteractionGrandmaCowMilk, activityState: String, script: ScriptRunnable) {
        // Precondition: milking only proceeds at the backyard spot, otherwise this throws.
        if (r.getCow().getSpot() != VillageLevelSpot.BACKYARD) throw IllegalStateException("Cow is not at backyard")
        // The cow snaps to its last X and turns to direction 2 before heading to the milking node,
        // as in the flagged branch of checkActivity.
        r.getCow().setWorldX(r.getCow().getLastX())
        r.getCow().setDirection(2)
        val g = GoTargetAnimalScript(milking.CowPart())
        g.setStartAnimation(activityState)
        r.moveToNode(g)
    }

    /**
     * Returns the gift-unwrapping interaction if Moroz holds a gift for this actor's name,
     * otherwise null.
     */
    private fun findGiftInteraction(): ArenaObstacle? {
        // The gift is looked up by the actor's name; without one, onThink skips the gift branch.
        val gift = getVillageArena().getMoroz().findGift(getActor().getName())
        if (gift != null) {
            return CowUnwrapGift.UnwrapGiftState(getCow(), gift)
        }
        return null
    }

    private fun updateBehavior() {
        // Stops the walker, picks a random direction and places it on the pasture spot; a skating
        // or floating cow only gets the return flag.
        if (getWalker().isRunning()) getWalker().stop()
        setDirectionIndex(DirectionUtil.random())
        getWalker().setLocation(getVillageMap().pasture().getSpot())
        if (getCow().isSkating() || !getCow().isOnSurface()) {
            pastureReturnPending = true
            return
        }
        // Half the time the cow walks, relieves itself and plays an idle scene; otherwise the
        // return is flagged and it waits a random cattle duration.
        if (Random.nextFloat() < 0.5f) {
            getWalker().walkAndRelieve()
            playIdleScene()
        } else {
            pastureReturnPending = true
            addWait(CattleBehavior.randomWaitDuration())
        }
    }

    private fun playIdleScene() {
        // While exiting, the cow gets a start step and a delay set to endless in place of CowIdle,
        // so nothing later in the queue runs after it.
        if (isExiting()) {
            enqueueCommand(StartStepCommand())
            val delay = DelayCommand()
            delay.setEndless(true)
            enqueueCommand(delay)
            return
        }
        enqueueScript(CowIdle())
    }

    override fun onThink() {
        val giftInteraction = findGiftInteraction()
        // A gift interaction is used only when isReady; the activity requests exit and this think
        // ends.
        if (giftInteraction != null && giftInteraction.isReady()) {
            val activity = GoTargetAnimalScript(giftInteraction)
            activity.setExitRequested(true)
            enqueueScript(activity)
            return
        }
        // In winter each think has a 0.05 chance of the winter idle instead of the rest of the
        // chain.
        if ((getSeason() == "winter") && Random.nextFloat() < 0.05f) {
            enqueueScript(CowWinterIdle())
            return
        }
        if (pastureReturnPending) {
            getCow().setLocation(getVillageMap().pasture().getSpot())

            // A cow still skating or off the surface waits 60 000 and keeps the flag set, so the
            // next think retries the pasture placement.
            if (getCow().isSkating() || !getCow().isOnSurface()) {
                addWait(60_000)
                return
            }
            pastureReturnPending = false
            if (getWalker().isRunning()) {
                getWalker().stopWalk()
            }
            getWalker().playIdle()
        }
        playIdleScene()
    }

    /**
     * Each call hides the walker and starts moveToBackyard as a side effect, and always reports
     * true.
     */
    override fun isUninterruptible(): Boolean {
        getWalker().setVisible(false)
        moveToBackyard()
        return true

    }

    /**
     * Set by setAbducted and read once in doStart.
     */
    private var abducted = false

    /** The animation the cow grazes with (a scene sets "far_graze"); null: its own grazing. */
    var grazeAnimation: String? = null
        private set

    fun setGrazeAnimation(name: String) {
        grazeAnimation = name
    }

    /** Puts [cmd] first in the queue (the scenes give the cow its first move). */
    fun insert(cmd: ArenaCommand) {
        // Index 0 places cmd ahead of every command already queued.
        commandProcessor.insertAll(0, listOf(cmd))
    }

    /** The cow this script will run on (the scenes name it before runScript). */
    fun setSubject(cow: Cow) {
        actor = cow
    }

    /** Starts with the cow under the UFO: the abduction and release run first. */
    fun setAbducted(value: Boolean) {
        abducted = value
    }

    override fun doStart() {
        super.doStart()
        // A scene that named the cow's level (setLevelId) but left it unplaced (z 0) puts it on
        // that level's line.
        val cow = getCow()
        if (cow.levelId != ArenaLevel.LevelId.none() && cow.worldZ == 0f) cow.refreshWalk()
        if (abducted) startAbduction(true)
    }

    fun setTag(tag: String?) {
        this.tag = tag
    }

    /**
     * A busy cow rejects every activity; any id other than "activity_milking" passes; milking is
     * accepted.
     */
    override fun checkActivity(activityId: String): ActivityResult {
        if(getCow().isBusy()) return ActivityResult.REJECT
        if (activityId != "activity_milking") return ActivityResult.PASS

        // The grandma's current interaction must be InteractionGrandmaCowMilk, otherwise the cast
        // throws.
        val cowInteraction = getVillageArena().getGrandma().getInteraction() as InteractionGrandmaCowMilk

        // With flag 1 the cow goes straight to the milking node, carrying flag 1, and skips the
        // activity state, the state machine check and milkCow.
        if (hasFlag(1)) {
            getCow().setWorldX(getCow().getLastX())
            getCow().setDirection(2)
            stopAllCommands()
            val g = GoTargetAnimalScript(cowInteraction.CowPart())
            g.setStartAnimation(activityId)
            g.setFlags(1)
            moveToNode(g)
            return ActivityResult.ACCEPT

        }
        getCow().setActivityState(activityId)
        stopAllCommands()

        // The state machine must be ready after the commands stop, otherwise this throws.
        if (!getStateMachine().isReady()) throw IllegalStateException("Check failed.")

        // A cow that isn't running is placed at its last X on the pasture z; a running cow more
        // than 5 from its last X gets a go command, and within 5 it gets none.
        if (!getCow().isRunning()) {
            getCow().stopWalk()
            val targetPosition = Vector2(getCow().getLastX(), getVillageMap().pasture().getZ())
            getCow().setWorldPositionXZ(targetPosition)
        } else if (abs(getCow().getWorldX() - getCow().getLastX()) > 5f) {
            // d < 0 means lastX lies ahead in the facing direction; for example, worldX 100, lastX
            // 110 and sign 1 give −10, so the cow goes on to lastX; otherwise it goes to its
            // default-scale offset.
            val d = (getCow().getWorldX() - getCow().getLastX()) * DirectionUtil.sign(getCow().getDirection())
            if (d < 0f) {
                val c = CommandGo(getCow().getLastX())
                enqueueCommand(c)
            } else {
                val offset = getCow().getOffset(getDefaultScale())
                val c = CommandGo(offset)
                enqueueCommand(c)
            }
        }
        // milkCow runs after the queued moves and throws unless the cow is then at the backyard.
        runScript { milkCow(this, cowInteraction, activityId, it) }
        return ActivityResult.ACCEPT
    }

    /**
     * The cast assumes the script runs on a Cow.
     */
    fun getCow(): Cow = arenaActor as Cow

    fun getUfo(): UfoActor {
        return getVillageArena().getUfo()
    }

    fun tryUfoAbduction(): Boolean {
        // The chance is the UFO size factor × 0.1, so size factor 2 gives 0.2; the cow must also
        // be at the backyard, its range vacant and the UFO not busy.
        if (Random.nextFloat() < getUfo().getSizeFactor() * 0.1f
            && (getCow().getSpot() == VillageLevelSpot.BACKYARD)
            && getVillageArena().isRangeVacant(getCow())
            && !getUfo().isBusy()
        ) {
            getUfo().setActivityState("cowUfoAbduction")
            startAbduction(false)
            return true
        }
        return false
    }

    companion object

}
