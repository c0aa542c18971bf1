/*
 * Drives an animal to an ArenaTarget and then on to one of the target's out directions. On update,
 * onUpdate puts the actor in the arena, makes it visible and enters the target's host. It then
 * takes one of three paths. A newly activated actor is placed at the level edge and walks to the
 * target. An active actor on another level walks off, switches level out of view and re-enters
 * through enterScene. Otherwise the actor is assigned to the target and chooseDirection runs the
 * target's own script, then a turn or level transition. Steps are queued with enqueueStop and
 * enqueueCallback, so their order matters.
 */
package yo.nativeland.village.animal

import kotlin.math.abs
import rs.core.DirectionUtil
import rs.core.MpLogger
import rs.core.formatStackTrace
import rs.core.random.RandomUtil
import rs.core.service.LogService
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ActivityResult
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ArenaTarget
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.walk.DestinationMode
import yo.lib.mp.gl.landscape.parts.skeleton.SkeletonBody
import yo.nativeland.village.DebugDestinationActor
import yo.nativeland.village.commands.CommandGo
import yo.lib.mp.gl.landscape.arena.command.WaitCommand
import yo.nativeland.village.commands.PlayAnimationCommand
import yo.nativeland.village.commands.SetModeCommand
import yo.nativeland.village.map.VillageLevel

class GoTargetAnimalScript(private val target: ArenaTarget) : AnimalScript("goTargetAnimal"){
    /**
     * When true, onUpdate skips the entry and placement branch and goes straight to assignActor
     * and chooseDirection.
     */
    var skipTransition = false
    /**
     * Added to the scene only by placeAnimal's debug branch, and removed from its parent in
     * onStop.
     */
    private val walkerActor by lazy { DebugDestinationActor(renderer) }
    private var renderDebug = MpLogger.rd
    /**
     * Applied as the walk animation by enterScene; onStop resets the walk animation to "walk".
     */
    var pendingAnimation: String? = null
    private var repeatable = true
    /**
     * Captures the stack at construction, so the actor setter can log where this script was built
     * when its z check fails.
     */
    private val creationException = Exception()

    private fun trace(): Throwable? = creationException

    /** The animation the walk starts with (e.g. "run"). */
    @JvmName("assignPendingAnimation")
    fun setPendingAnimation(name: String) {
        pendingAnimation = name
    }

    private var important = false

    /** This animal starts the pair activity (the other one joins it). */
    var isInitiator = false
        private set

    fun setInitiator(value: Boolean) {
        isInitiator = value
    }

    /** An important walk is not interrupted by a wander step. */
    fun setImportant(value: Boolean) {
        important = value
    }

    /**
     * An important walk is uninterruptible whatever the superclass says; otherwise the superclass
     * decides.
     */
    override fun isUninterruptible(): Boolean = important || super.isUninterruptible()

    /** The walk leads out of the scene (an exit target, such as the cats' ExitTarget). */
    fun isExitWalk(): Boolean = target.isExit

    init {
        setNeedsUpdate(false)
        // Each script instance retains its target once, when it is constructed.
        target.retain()
    }

    override fun checkActivity(activityId: String): ActivityResult {
        // Lets every activity id pass, unlike TransitionScript, which rejects all of them.
        return ActivityResult.PASS
    }

    override fun onThink() {
        chooseDirection()
    }

    override var actor: Actor
        get() = super.actor
        set(value) {
            // The target's z is resolved as soon as an actor is assigned; z 2500 logs the target,
            // z, actor name and construction stack, then throws, while 2000 passes.
            super.actor = value
            val z = target.resolveZ(arenaActor as ArenaActor)
            if (z > 2000) {
                LogService.putString("target", this.target.toString())
                LogService.putFloat("resolvedZ", z)
                LogService.putString("actor.name", this.actor.name)
                val constructionStack = trace()
                if (constructionStack != null) {
                    LogService.putString("construction stack", formatStackTrace(constructionStack))
                }
                error("Unexpectedly large z")
            }
        }

    override fun onStop() {
        // Only a cancelled script notifies the target; the animation reset and marker removal
        // below happen on every stop.
        if (isCancelled) {
            target.onCancelled()
        }

        animal.setWalkAnimation("walk")
        walkerActor.parent?.removeChild(walkerActor)
    }

    override fun onUpdate() {
        val hostId = target.hostId
        // The host is entered before the arena and visibility steps, so they act on the actor
        // inside its host.
        if (hostId != null) {
            arenaActor.enterHost(hostId)
        }
        // Read before the next two steps, because those make both conditions true; an actor
        // neither in the arena nor visible counts as new.
        val wasActivated = arenaActor.isInArena() || arenaActor.isVisible
        if (!arenaActor.isInArena()) {
            arenaActor.addToArena()
        }
        if (!arenaActor.isVisible) {
            arenaActor.isVisible = true
        }

        target.onScriptStart()
        if (!hasFlag(1) && !skipTransition) {
            if (!wasActivated) {
                var direction = target.direction
                // A target direction of 0 gives no facing, so a random direction is used.
                if (direction == 0) {
                    direction = DirectionUtil.random()
                }
                animal.direction = direction
                if (target.levelId != ArenaLevel.LevelId.none()) {
                    animal.switchLevel(target.levelId)
                }

                // A new actor starts at the edge of the target level, and placeAnimal queues its
                // walk; the return skips assignActor in this update.
                animal.placeAtEdge()
                placeAnimal()
                return
            }

            // An active actor on a different level first walks off screen; enterScene is queued
            // after those commands.
            if (target.levelId != ArenaLevel.LevelId.none() && target.levelId != animal.levelId) {
                startWalk()
            }
            enqueueCallback { this.enterScene(this, it) }
            return
        }
        // Reached when flag 1 is set or skipTransition is true.
        target.assignActor(arenaActor)
        chooseDirection()
    }


    /**
     * Runs after startWalk's off-screen walk. If interrupted, it finishes the script; otherwise it
     * hides the animal, moves it to the target level and faces it back the way it came unless the
     * target fixes a direction.
     */
    private fun prepareForTarget(script: GoTargetAnimalScript, direction: Int, it: ArenaCommand) {
        if (script.isInterrupted) {
            script.finish()
            return
        }

        script.animal.isVisible = false
        script.animal.switchLevel(script.target.levelId)
        script.animal.direction = if (script.target.direction != 0) script.target.direction else DirectionUtil.opposite(direction)
        script.animal.placeAtEdge()
    }

    /**
     * Re-enters on the target level. Inertia is turned off, pendingAnimation applied and the
     * animal made visible and standing. An exit target gets an open-ended repeatable go and
     * finish; any other target gets placeAnimal's walk, preceded by walkTo only while in view.
     */
    private fun enterScene(script: GoTargetAnimalScript, it: ArenaCommand) {
        if (script.isInterrupted) {
            script.finish()
            return
        }

        script.skeletonBody.setInertia(SkeletonBody.Inertia.NO_INERTIA)
        val animation = script.pendingAnimation
        if (animation != null) {
            script.animal.setWalkAnimation(animation)
        }
        if (script.target.levelId != ArenaLevel.LevelId.none()) {
            script.animal.switchLevel(script.target.levelId)
        }
        script.animal.isVisible = true
        script.enqueueStop(script.animal.createPoseCommand(AnimalPose.STAND))
        if (script.target.isExit) {
            val command = CommandGo()
            command.isRepeatable = true
            script.enqueueStop(command)
            script.enqueueFinish()
            return
        }

        val currentPoi = script.target.resolvePosition(script.animal)
        val poiIndex: Int = currentPoi.direction
        val x: Float = currentPoi.x
        val y = script.target.resolveZ(script.animal)
        if (script.animal.isInView()) {
            script.walkTo(x, y, poiIndex)
        }
        script.placeAnimal()
    }


    /**
     * A vertical direction queues a TransitionScript, and a horizontal one turns only if it
     * differs from the current direction; a non-Animal actor always takes the turn branch.
     */
    private fun checkDirection(direction: Int) {
        check(animal.level.spot != ArenaLevel.LevelId.none())
        val arenaActor = this.arenaActor
        val animal = if (arenaActor is Animal) arenaActor else null
        if (animal != null && DirectionUtil.isVertical(direction)) {
            // Moving up from BACKYARD or down from ABOVE_ROAD is refused by throwing after
            // logging.
            if (direction == 3 && animal.level.spot == VillageLevel.Spot.BACKYARD) {
                LogService.putString("animal.name", animal.name)
                LogService.putString("target", target.toString())
                error("up from backyard")
            }
            if (direction == 4 && animal.level.spot == VillageLevel.Spot.ABOVE_ROAD) {
                LogService.putString("animal.name", animal.name)
                error("down from above_road")
            }
            enqueueScript(TransitionScript(direction))
        } else if (direction != this.direction) {
            enqueueStop(TurnCommand(direction))
        }
    }

    private fun chooseDirection() {
        // Picks at random among the out directions whose passage allows the current direction;
        // outDirection stays null when the pick yields nothing.
        val outDirectionInfo: ArenaObstacle.Passage? = RandomUtil.pick(target.outDirections.filter { it.isAllowedFor(direction) }.toTypedArray())
        val outDirection = outDirectionInfo?.direction
        // Same guards as checkDirection, logging the target's level and all its out directions for
        // context.
        if (outDirection == 3 && animal.level.spot == VillageLevel.Spot.BACKYARD) {
            LogService.putString("animal.name", animal.name)
            LogService.putString("target.level", target.levelId.asString)
            LogService.putString("target", target.toString())
            LogService.putString("direction", DirectionUtil.directionToString(direction))
            var outDirections = ""
            target.outDirections.forEach{
                outDirections += ", $it"
            }
            LogService.putString("outDirections", outDirections)
            error("up from backyard")
        }
        else if (outDirection == 4 && animal.level.spot == VillageLevel.Spot.ABOVE_ROAD) {
            LogService.putString("animal.name", animal.name)
            LogService.putString("target.level", target.levelId.asString)
            LogService.putString("target", target.toString())
            LogService.putString("direction", DirectionUtil.directionToString(direction))
            var outDirections = ""
            target.outDirections.forEach{
                outDirections += ", $it"
            }
            LogService.putString("outDirections", outDirections)
            error("down from above_road")
        }

        if (!target.hasScript()) {
            // Without an out direction nothing is queued and the script does not finish here.
            if (outDirection != null) {
                checkDirection(outDirection)
                enqueueFinish()
            }
            return
        }
        if (target.levelId != ArenaLevel.LevelId.none()) {
            val arenaActor = this.arenaActor
            val animal = if (arenaActor is Animal) arenaActor else null
            // A target with a level must match the Animal's current level spot; a mismatch throws
            // with both ids.
            if (animal != null && target.levelId != animal.level.spot){
                error("target.levelId=${target.levelId} mismatch to s.level.id=${animal.level.spot}, target=${target::class}")
            }
        }

        val targetScript = target.createScript()
        if (targetScript == null) {
            // Without a target script, the script finishes whether or not there is an out
            // direction.
            if (outDirection != null) {
                checkDirection(outDirection)
            }
            enqueueFinish()
            return
        }

        if (targetScript is ScriptArenaActor) {
            val script = targetScript
            script.setFlags(getFlags())
            val hostLevelId = this.target.hostId
            if (hostLevelId != null) {
                // The host passes from this actor to the target script, and the actor must
                // currently be in that host.
                check(hostLevelId == arenaActor.hostId) { "Check failed." }
                arenaActor.exitHost()
                script.takeHost(hostLevelId)
            }
        }
        // Only runs when the target script finishes; the out direction and this script's finish
        // wait for it.
        targetScript.setOnFinishCallback { if (outDirection != null) {
            checkDirection(outDirection)
        }
            enqueueFinish()
        }
        enqueueScript(targetScript)
    }

    /**
     * Walks the animal off toward an edge, in preparation for the level switch in
     * prepareForTarget.
     */
    private fun startWalk() {
        enqueueStop(animal.createPoseCommand(AnimalPose.STAND))

        var direction = animal.direction
        val goLeftX = animal.findEdgeX(DirectionUtil.opposite(direction))
        val goRightX = animal.findEdgeX(direction)
        // Favors the other edge only when it is more than 100 nearer; at worldX 0 with edges at
        // -300 and 450, 300+100 < 450, so it reverses.
        if (abs(animal.worldX - goLeftX) + 100 < abs(animal.worldX - goRightX)) {
            direction = DirectionUtil.opposite(direction)
        }
        if (target.direction != 0) {
            // A fixed target direction overrides the edge choice: the animal leaves opposite to
            // it.
            direction = DirectionUtil.opposite(target.direction)
        }
        if (direction != animal.direction && animal.isInView()) {
            enqueueStop(TurnCommand(direction))
        }
        // Run animation and run mode are set only for animals that can run.
        if (animal.canRun()) {
            enqueueStop(PlayAnimationCommand("run"))
            enqueueStop(SetModeCommand("run"))
        }
        val command = CommandGo()
        command.isRepeatable = true
        enqueueStop(command)
        // The callback receives the chosen direction after the repeatable go completes.
        enqueueCallback { this.prepareForTarget(this, direction, it) }

        // A nonzero entry delay for the target level adds a wait after the level switch.
        val loopPause = animal.levelEntryDelay(target.levelId)
        if (loopPause != 0L) {
            addWait(loopPause)
        }
    }



    @Suppress("SameParameterValue")
    fun walkTo(x: Float, y: Float, sign: Int) {
        // Turns toward x when needed; a direction of 0 skips the turn.
        val dx = x - actor.worldX
        val direction = DirectionUtil.directionForDx(dx)
        if (actor.direction != direction && direction != 0) {
            enqueueStop(TurnCommand(direction))
        }

        // No walk is queued when sign is 0 or the animal already heads in direction sign.
        if (sign == 0 || direction == sign) {
            return
        }

        // Aims 50 past x in the travel direction: x 400 with direction sign +1 gives 450,
        // finishing facing sign.
        val walk = CommandGo((Vector2(x + DirectionUtil.sign(direction) * 50, y)))
        walk.destinationMode = DestinationMode.AFTER_DST
        walk.isExactStop = false
        walk.allowRun = true
        walk.isSmooth = false
        walk.finalDirection = sign
        enqueueStop(walk)
    }

    fun placeAnimal() {
        val currentPoi = target.resolvePosition(animal)
        val poiIndex: Int = currentPoi.direction
        val x: Float = currentPoi.x
        val y = target.resolveZ(animal)

        // The final walk uses the target's own stop, run and smoothing settings and ends facing
        // the target position's direction.
        val walkCommand = CommandGo(Vector2(x, y))
        walkCommand.isExactStop = target.isExactStop
        walkCommand.destinationMode = target.destinationMode
        walkCommand.allowRun = target.allowRun
        walkCommand.isSmooth = target.isSmooth
        walkCommand.finalDirection = poiIndex
        walkCommand.isRepeatable = repeatable
        enqueueStop(walkCommand)
        enqueueStop(WaitCommand(0L))
        // The debug marker shows only with renderDebug and either a defined y or a target level; a
        // NaN y falls back to that level's z.
        if (renderDebug && (!y.isNaN() || target.levelId != ArenaLevel.LevelId.none())) {
            actor.requireParent().addChild(walkerActor)
            val realY = if (y.isNaN()) levelMap.levelOf(target.levelId).z else y
            walkerActor.setWorldPositionXZ(Vector2(x, realY - 1))
        }

    }
}
