package yo.nativeland.village.animal

import kotlin.math.abs
import rs.core.DirectionUtil
import rs.core.service.Logger
import rs.lib.mp.script.ScriptRunnable
import rs.lib.mp.math.Vector
import yo.lib.mp.gl.landscape.arena.ArenaLevel.LevelId
import yo.lib.mp.gl.landscape.arena.AnimationProvider
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.ActivityResult
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions
import yo.nativeland.village.VillageArena
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.map.VillageLevel
import yo.nativeland.village.map.VillageMap

abstract class AnimalScript(id: String): ScriptArenaActor(id) {
    val animal: Animal get() = arenaActor as Animal
    val villageArena: VillageArena get() = arena as VillageArena
    val villageLevel: VillageLevel get() = animal.villageLevel
    val villageLevelId: LevelId get() = animal.currentLevelId
    val levelMap: VillageMap get() = villageArena.getVillageMap()
    private var walkPending = true

    /** Names the animal scripts read some members by. */
    private val arena: ArenaActorState
        get() = actorState
    protected val id: String
        get() = scriptId
    protected val direction: Int
        get() = direction2
    protected val renderer
        get() = landscapeView.landscape
    val skeletonBody
        get() = arenaActor.skeletonBody

    /** Called once when the script starts (from onInit). */
    protected open fun onUpdate() {
    }

    override fun onInit() {
        onUpdate()
    }

    /** The activity this script belongs to (a pair activity passes it to the partner's script). */
    private var activityId: String? = null

    fun setActivityId(id: String?) {
        activityId = id
    }

    fun getActivityId(): String? = activityId

    /** The activity ends with its script (as GoTargetHumanCommand ends its interaction's). */
    override fun doFinish() {
        super.doFinish()
        val id = activityId ?: return
        if (animal.activity == id || animal.goingActivity == id) animal.finishActivity()
    }

    /** Called once when the script starts, after the base start. */
    protected open fun onEnter() {
    }

    override fun doStart() {
        super.doStart()
        onEnter()
    }


    open fun isTransitionAllowed(from: LevelId, to: LevelId): Boolean {
        return canWalkBetween(from, to)
    }

    /** The dog's name for isTransitionAllowed. */
    open fun canWalkBetween(from: LevelId, to: LevelId): Boolean = true

    /** Called on each tick of a level transition (milliseconds). */
    open fun updateTransition(dt: Long) {
    }

    /** Speed factor of the animal's animations while this script runs. */
    class AnimationSettings {
        var speed = 1f
    }

    val animationSettings = AnimationSettings()

    /** What the village's scripts have set as going on ("grandma_bench", "fishing" ...): the arena's animation provider. */
    fun getActivityRegistry(): AnimationProvider = animationProvider

    /** The dog's name for getActivityRegistry. */
    fun activityHub(): AnimationProvider = getActivityRegistry()

    /** Stands idle for one to three seconds, then ends. */
    class IdleScript : AnimalScript("idle") {
        override fun doStart() {
            super.doStart()
            addWait(kotlin.random.Random.nextLong(1000L, 3000L))
        }
    }

    /** Queues [block] as the next step; it gets this script. */
    fun runScript(block: (ScriptRunnable) -> Unit) {
        enqueueCallback { block(this) }
    }

    /** After a fright the animal gets back on its feet: it stands and plays its idle, then the script ends. */
    class Recover : AnimalScript("recover") {
        override fun doStart() {
            super.doStart()
            animal.setPose(AnimalPose.STAND)
            animal.resetAnimations()
            enqueueFinish()
        }
    }

    fun setDirectionIndex(index: Int) {
        arenaActor.directionIndex = index
    }

    /**
     * Walks off the view on the [direction] side and, out of view, over to the level [spot]
     * (see addOffscreenWalking).
     */
    fun walkTo(spot: LevelId, direction: Int) {
        animal.direction = direction
        val sign = DirectionUtil.sign(direction)
        addCommand(CommandGo(animal.findEdgeX(direction) + sign * animal.exitMargin))
        addOffscreenWalking(spot, direction)
    }

    /** Runs [script] (a walk to a node of the arena, e.g. a target's place) as the next step. */
    fun moveToNode(script: ScriptRunnable) {
        enqueueScript(script)
    }

    fun playPose(pose: AnimalPose) {
        val command = animal.getPoseCommand(pose)
        addCommand(command)
    }

    protected fun attachScript(script: ScriptArenaActor) {
        animal.currentScript = script
        // The callback clears currentScript when the attached script ends.
        addScript(script) {
            animal.currentScript = null
        }
    }

    /**
     * Adds a delayed command that moves the animal to [nextLevelId] after the transition duration.
     * Facing another [direction] adds 30 seconds to the delay.
     */
    fun addOffscreenWalking(nextLevelId: LevelId, direction: Int, handler: (() -> Unit)? = null) {
        // Cleared only when the delayed command runs while the animal is on stage.
        walkPending = true
        var duration = animal.getTransitionDuration(nextLevelId)
        // The animal re-enters facing back the way it left. Asking for another direction adds
        // 30000 ms and enters mirrored from that direction.
        var inDirection = DirectionUtil.flip(animal.direction)
        if (direction != animal.direction) {
            duration += 30000
            inDirection = DirectionUtil.flip(direction)
        }
        addDelayedCommand(duration) {
            // With no stage, the animal, script and disposed flag are logged before throwing.
            if (animal.stage != null) {
                animal.direction = inDirection
                animal.currentLevelId = nextLevelId
                animal.refreshWalk()
                walkPending = false
                handler?.invoke()
            } else {
                Logger.setData("animal", animal.name)
                Logger.setData("script", id)
                Logger.setFlag("animal.isDisposed", animal.isDisposed)
                error("stage is null")
            }
        }
    }

    fun addOffscreenWalking(nextLevelId: LevelId, handler: (() -> Unit)? = null) {
        addOffscreenWalking(nextLevelId, animal.direction, handler)
    }

    class ExitOffscreenScript : ScriptArenaActor("ExitOffscreen") {
        override fun checkActivity(activityId: String): ActivityResult {
            return ActivityResult.PASS
        }

        override fun doStart() {
            super.doStart()
            val c = CommandGo()
            c.finishOnly = true
            addCommand(c)
        }
    }

    inner class TurnCommand(private val direction: Int) : ArenaCommand() {
        override val name2: String
        private var inPlace = false

        init {
            name2 = "turn(${DirectionUtil.toName(direction)})"

            // Only directions 1 and 2 are accepted; require throws IllegalArgumentException
            // otherwise.
            val knownDirections = listOf(1, 2)
            require(direction in knownDirections)
        }

        private val animationName: String
            get() =
                if (inPlace) {
                    "turn_in_place"
                } else {
                    "turn"
                }

        fun setInPlace(value: Boolean) {
            inPlace = value
        }

        override fun start() {
            world.isVisible = true
            // Already facing the target, so no animation plays and finish still runs.
            if (direction == direction2) {
                finish()
                return
            }
            var fullName = "${arenaActor.walkTypeName}/$animationName"
            if (spineObject.state.hasAnimation(fullName)) {
                startWalking()
                // Read again after startWalking, so the name uses the walk type in effect then.
                fullName = "${arenaActor.walkTypeName}/$animationName"
            }
            arenaTrackPlayer.play(0, TrackEntryOptions(fullName, false))
        }

        override fun update(dt: Float) {
            actionCommand.applyMotion(Vector(0f), 4f, dt)
            val t = arenaActor.animTracks[0]
            if (t == null) {
                // A missing track is logged and ends the turn instead of throwing.
                Logger.logException(IllegalStateException("Animation missing on track, actor.name=${world.name}, animationName=$animationName"))
                finish()
                return
            }
            if (t.isComplete) {
                // On completion the facing flips. Velocity is rebuilt from zero, with x set to
                // speed / duration along the new side and scaled by speedScale only for walk.
                direction2 = DirectionUtil.flip(direction2)
                actionCommand.velocity.values[0] = 0f
                actionCommand.velocity.values[1] = 0f
                actionCommand.velocity.values[2] = 0f
                actionCommand.velocity.values[0] = getSpeed() * DirectionUtil.sign(direction2) / actionCommand.duration
                if (arenaActor.walkTypeName == "walk") {
                    actionCommand.velocity.values[0] *= arenaActor.speedScale
                }
                finish()
            }
        }

        override fun finish() {
            // Runs on every exit path, including the early finish in start.
            animal.isDirectionSet = false
            super.finish()
        }
    }

    protected val animalLevelPosition: Float
        get() {
            return villageLevel.walkLimit(direction2)
        }

    protected val isFacingAway: Boolean
        get() {
            // True when worldX is past the walk limit on the direction2 side. Example: limit 100,
            // worldX 120, sign +1 gives 20 > 0.
            return (animal.worldX - animalLevelPosition) * DirectionUtil.sign(direction2) > 0
        }

    fun pickRandomOffscreenMotion(): ArenaObstacle? {
        val motions = collectWalkTargets()
        if (motions.isEmpty()) {
            return null
        }
        // Picks one vertical direction uniformly. The map holds one obstacle per direction, and
        // later obstacles replace earlier ones.
        val vDirection = motions.keys.elementAt(kotlin.random.Random.nextInt(motions.size))
        return motions.getValue(vDirection)
    }

    // Obstacles ahead of the actor, keyed by the vertical direction that leads to an allowed level
    private fun collectWalkTargets(): LinkedHashMap<Int, ArenaObstacle> {
        val map = LinkedHashMap<Int, ArenaObstacle>()
        val direction = DirectionUtil.sign(actor.direction)
        for (obstacle in villageLevel.obstacles) {
            val d = ArenaObstacle.distanceAlong(arenaActor, obstacle)
            // Skips obstacles behind the actor in its facing direction.
            if ((d - actor.worldX) * direction < 0) continue
            for (cell in obstacle.cells) {
                val vDirection = cell.direction
                if (!DirectionUtil.isVertical(vDirection)) continue
                if (!cell.isAllowedFor(animal.direction)) continue
                val level = animal.getLevelForDirection(vDirection)
                if (level == null) {
                    // Throws when a vertical cell leads to no level from the current one.
                    error("level not found, levelId=$villageLevelId, vDirection=$vDirection")
                }
                if (!isTransitionAllowed(villageLevelId, level.levelId)) continue
                map[vDirection] = obstacle
            }
        }
        return map
    }

    override fun getBlendDuration(cur: String, next: String): Float {
        // Turn and walk/transition animations switch with no blend.
        if (cur.substringAfterLast("/").startsWith("turn")) {
            return 0f
        }
        if (cur.startsWith("walk/transition/")) {
            return 0f
        }
        return super.getBlendDuration(cur, next)
    }

    override fun getAnimationNames(cur: String, next: String): Array<String>? {
        val d0 = animal.angleOf(cur)
        val d1 = animal.angleOf(next)
        // A zero angle on either side always forces the turn animation. Otherwise angles less than
        // 90 apart need none.
        if (d0 != 0 && d1 != 0) {
            if (abs(d0 - d1) < 90) {
                return null
            }
        }
        return arrayOf("${arenaActor.walkTypeName}/turn")
    }

    companion object
}

/** Names the animal scripts read some framework members by. */
private val ArenaActor.walkTypeName: String
    get() = getWalkTypeName()

private val ArenaObstacle.cells
    get() = passages
