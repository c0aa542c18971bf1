/*
 * Plans a walk for the actor of script2 and does none of the moving itself. start resolves the
 * destination (a navigation point plus offset, or a stored point whose z may be filled in). It
 * works out the direction, the eight-way angle and the distance, and when a stop is wanted it fits
 * a whole number of steps to that distance. It then builds a list of sub-commands (pose, rotate,
 * turn, start step, delay, stop, wait, turn toggles), puts them at the front of the command
 * processor's queue and finishes at once. The queued commands therefore run next, in list order,
 * before anything queued after this go.
 */
package yo.nativeland.village.commands

import rs.core.DirectionUtil
import rs.core.formatStackTrace
import rs.core.p
import rs.core.service.CrashReporter
import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.Angle8Util
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand
import yo.lib.mp.gl.landscape.arena.command.ScriptCommand
import yo.lib.mp.gl.landscape.arena.walk.WalkMode
import yo.nativeland.village.animal.Animal
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.animal.AnimalScript
import yo.nativeland.village.animal.GoTargetAnimalScript
import yo.nativeland.village.cow.Cow
import yo.nativeland.village.grandpa.Grandpa
import yo.nativeland.village.human.HumanAction
import yo.nativeland.village.human.HumanActor
import yo.nativeland.village.human.HumanRotateCommand
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt

open class CommandGo : ArenaCommand {
    /**
     * -1 means no navigation point; the destination then comes from dst, or there is none at all.
     */
    private val targetId: Int
    /**
     * Added to the navigation point's position in start and handed on to the queued DelayCommand,
     * less the stop distance when stopping.
     */
    private val offset: Vector2
    /**
     * When true, start measures the stop animation, fits whole steps to the distance and queues a
     * StopCommand.
     */
    var withStop = false
    /**
     * Lowers the finish threshold from 5 to 1.0E-6, forces CLOSEST_TO_DST and lets start stretch
     * the animation time scale to hit the distance.
     */
    var exact = false
    var waitCycle = false
    /**
     * 0 means no final facing; any other value makes start queue a closing step or turn toward it.
     */
    var facingDirection = 0
    /**
     * Copied onto each queued DelayCommand; start throws without it when the command has no
     * target.
     */
    var finishOnly = false
    /**
     * 0 means unset; start then picks a random direction for actors with legs.
     */
    var leadingLeg: Int = 0
        set(value) {
        if (field == value) return
        field = value
    }
    /**
     * False only after the no-argument constructor.
     */
    private var hasTarget = true
    var walkMode: WalkMode = WalkMode.CLOSEST_TO_DST
    /**
     * Set by the animal scripts: a repeatable go with nowhere to go (their walk-off to another
     * level) walks on until the actor is off the view, as finishOnly does, but is no exit.
     */
    var isRepeatable = false
        set(value) {
            field = value
            // Turns on finishOnly only when there is no target, so a targetless repeatable go
            // passes start's check.
            if (value && !hasTarget) finishOnly = true
        }

    /** Set by FishingCat and the animal targets; this command does not act on them. */
    var allowRun = false
    var isSmooth = true
    var isIgnoreDirection = false

    /** Names the animal scripts set some members by. */
    var destinationMode: WalkMode
        get() = walkMode
        set(value) {
            walkMode = value
        }
    var isExactStop: Boolean
        get() = exact
        set(value) {
            exact = value
        }
    var finalDirection: Int
        get() = facingDirection
        set(value) {
            facingDirection = value
        }
    /**
     * x and z of the destination; a NaN z is filled in by start from the actor's position or path.
     */
    private var dst: Vector2? = null

    /**
     * -1 until create or start's step fitting sets it; values above 0 become a DelayCommand with
     * that many steps.
     */
    private var stepIndex = -1
    private var useLegs = true
    private var turnAllowed = true

    /**
     * Goes to the navigation point itself, with a zero offset.
     */
    constructor(targetId: Int) : this(targetId, Vector2())

    constructor(targetId: Int, offset: Vector2) : super() {
        this.targetId = targetId
        this.offset = offset
    }

    constructor(finishPos: Vector2) : this(-1, Vector2()) {
        dst = Vector2(finishPos)
    }

    /**
     * Only x is given; start takes z from worldZ off any level, or from the actor's path on a
     * level.
     */
    constructor(f: Float) : this(-1, Vector2()) {
        dst = Vector2(f, Float.NaN)
    }

    /**
     * No destination: start throws unless finishOnly is set, as create and isRepeatable do.
     */
    constructor() : this(-1, Vector2()) {
        hasTarget = false
    }
    companion object {
        // Go without a destination, for the given number of steps
        fun create(stepCount: Int): CommandGo {
            // The step count goes straight into stepIndex, and finishOnly lets start accept the
            // missing target.
            val command = CommandGo()
            command.stepIndex = stepCount
            command.finishOnly = true
            return command
        }
    }

    private fun addStepCommand(list: MutableList<ArenaCommand>, direction: Int) {
        list.add(createStepCommand(direction))
    }

    /**
     * Animals get a TurnCommand and human actions a Step; any other script type throws.
     */
    private fun createStepCommand(direction: Int): ArenaCommand {
        val script = script2
        when (script) {
            is AnimalScript -> {
                return script.TurnCommand(direction)
            }
            is HumanAction -> {
                return script.Step(direction)
            }
            else -> {
                throw IllegalStateException("Unexpected")
            }
        }
    }

    /**
     * Looks up the stop step length after stepCount more steps. The leg comes from this command
     * while the actor is moving and the command has one, otherwise from the actor. Adding
     * stepCount modulo 2 to the leg's index alternates the leg with the parity of stepCount, and
     * the opposite of that leg keys stopStepLengths.
     */
    private fun getStepDistance(stepCount: Int): Float {
        if (stepCount < 0) {
            throw IllegalArgumentException("Unexpected stepCount")
        }
        val actor = script2.arenaActor
        var leg = leadingLeg
        if (!actor.isMoving || leg == 0) {
            leg = actor.leadingLeg
        }
        if (leg == 0) {
            throw IllegalStateException("leadingLeg undefined")
        }

        val nextLeg = DirectionUtil.indexToDirection((DirectionUtil.directionToIndex(leg) + stepCount) % 2)
        val direction = DirectionUtil.opposite(nextLeg)
        val stopLengths = actor.stopStepLengths ?: throw IllegalStateException("Required value was null.")
        val length = stopLengths.get(actor.legKey(direction)) as Number
        return length.toFloat()
    }

    private val baseAction: String
        get() {
            // "run/to_walk" gives "run"; an empty prefix falls back to the gait.
            val name = script2.arenaActor.animationNames[0].substringBefore('/')
            return if (name.length == 0) script2.arenaActor.gait else name
        }

    override fun start() {
        if (targetId != -1) {
            // Re-read on every start, so a moved navigation point is followed.
            dst = Vector2(script2.navigation.getPoint(targetId).position.add(offset))
        }
        val actor = script2.arenaActor
        if (!actor.isSpawned) {
            val s = "Actor ${actor.name} is not spawned"
            throw IllegalArgumentException(s.toString())
        }
        // Called before the target check and the sub-command building.
        actor.prepareMove()
        if (!hasTarget && !finishOnly) {
            throw IllegalStateException("Check failed.")
        }

        val result = ArrayList<ArenaCommand>()

        val script = script2
        if (script is AnimalScript) {
            val pose = script.animal.getPose()
            val stand = AnimalPose.STAND

            if (pose != stand) {
                // A non-standing animal is made to stand before anything else in the list.
                result.add(script.animal.getPoseCommand(stand))
            }
        }

        if (leadingLeg == 0) {
            if (actor.hasLegs) {
                leadingLeg = DirectionUtil.randomDirection()
            }
        }
        val dst = dst
        // Off any level a NaN z is written into dst itself, so it stays filled for later use.
        if (dst != null && dst.values[1].isNaN() && actor.levelId == ArenaLevel.LevelId.none()) {
            val worldZ = actor.worldZ
            dst.values[1] = worldZ
        }
        var moveDirection = actor.direction

        var distance = Float.NaN
        var keepTurn = false
        var angle8 = Angle8Util.fromDirection(moveDirection)
        var locationOffset: Vector2? = null
        if (dst != null) {
            // On a level only a local point gets the path's z at the actor's x; dst keeps its NaN.
            val dst = if (dst.values[1].isNaN()) {
                if (actor.levelId == ArenaLevel.LevelId.none()) {
                    throw IllegalStateException("Check failed.")
                }
                Vector2(dst.values[0], actor.path.zAt(actor.worldX))
            } else dst
            locationOffset = dst.sub(script2.worldPosition)
            val length = sqrt(locationOffset.values[0] * locationOffset.values[0] + locationOffset.values[1] * locationOffset.values[1])
            // Close enough to just snap into place. The facing step is put in front of the queue, so
            // it runs next.
            if (length <= 1) {
                actor.worldPositionXZ = dst
                moveDirection = actor.direction
                val facing = facingDirection
                if (moveDirection != facing) {
                    if (DirectionUtil.isValid(facingDirection)) {
                        script2.commandProcessor.insertAll(0, listOf(createStepCommand(facingDirection)))
                    }
                }
                finish()
                return
            }
            // The move direction follows the sign of the x offset, and the angle comes from atan2
            // in degrees, so an offset of (3, 3) gives 45 degrees.
            val animationOffset = script2.getOffsetBetween(script2.actor.worldPositionXZ, dst)
            moveDirection = DirectionUtil.fromSign(animationOffset.values[0])
            angle8 = Angle8Util.fromDegrees(atan2(animationOffset.values[1], animationOffset.values[0]) * 57.29578f)
            // Recorded when the destination lies on the side the actor is not facing; a stop delay
            // then keeps its direction only when this is false.
            keepTurn = DirectionUtil.fromSign(animationOffset.values[0]) != actor.direction
            distance = sqrt(locationOffset.values[0] * locationOffset.values[0] + locationOffset.values[1] * locationOffset.values[1])
            // For horizontal angles only x counts: an offset of (8, 0.5) walks 8, not about 8.02.
            if (Angle8Util.isHorizontal(angle8)) {
                distance = abs(locationOffset.values[0])
            }
            // A z above 2000 is reported with the actor's name and the trace of where this command
            // was built, then throws.
            if (dst.values[1] > 2000) {
                CrashReporter.setString("actor.name", script2.actor.name)
                CrashReporter.setFloat("z", dst.values[1])
                val stackTrace = getCreationTrace()
                if (stackTrace != null) {
                    CrashReporter.setString("construction stack", formatStackTrace(stackTrace))
                }
                throw IllegalStateException("Unexpectedly large z")
            }
        }

        p("CommandGo(), pos=${script2.worldPosition}, dst=${dst}, actor.levelId=${actor.levelId.asString}" +
                " actor.name=${actor.name}, angle8=$angle8, withStop=$withStop")

        // Only human actors with skeleton angles can rotate; a vertical angle needs vertical
        // support or start throws.
        val skeleton = (script2.arenaActor as? HumanActor)?.skeleton
        val skeletonProperties = skeleton?.angles

        val hasAngles = (skeletonProperties != null)
        val isHuman = actor is HumanActor
        var rotate = false
        if (isHuman && skeletonProperties != null) {
            if (Angle8Util.isVertical(angle8) && !skeletonProperties.hasVertical) throw IllegalStateException("CommandGo attempting vertical angle motion")
            val currentAngle8 = actor.angle8
            p("CommandGo(), angle8=$angle8, currentAngle8=$currentAngle8")
            rotate = hasAngles && angle8 != currentAngle8
        }
        // NaN distance (no destination) compares false, so a targetless go never turns first.
        val turnFirst = actor.canTurn && distance > 1.0E-6f && moveDirection != script2.direction2 && turnAllowed
        val turnAtEnd = actor.canTurn && facingDirection != 0 && moveDirection != facingDirection && turnAllowed
        // Distance 3 without exact counts as arrived, and start finishes unless a final facing
        // turn is due; NaN never counts as arrived.
        val isExact = distance < if (exact) 1.0E-6f else 5.0f

        if (!turnAtEnd && isExact) {
            finish()
            return
        }
        var moveCommand: StartStepCommand? = null
        if (rotate) {
            val command = StartStepCommand()
            val leg = actor.getLeg(2)
            command.leadingLeg = leg
            moveCommand = command
        } else {
            // A start step is queued only when the actor is already moving or about to turn.
            if (script2.arenaActor.isMoving || turnFirst) {
                val command = StartStepCommand()
                val leg = leadingLeg
                command.leadingLeg = leg
                moveCommand = command
            }
        }

        var stopDelay = 0.0f
        var stepLength = 0.0f
        var animationTimeScale = 1.0f
        if (withStop && !distance.isNaN() && !isExact) {
            // Falls back from "stop" to "end" and, for humans, to the move prefix plus "_end".
            var stopAnimName = script2.arenaActor.animationName("stop")
            if (!script2.spineObject.state.hasAnimation(stopAnimName)) {
                stopAnimName = script2.arenaActor.animationName("end")
            }
            if (!script2.spineObject.state.hasAnimation(stopAnimName) && isHuman) {
                stopAnimName = actor.animationName((actor as HumanActor).movePrefix + "_end")
            }
            val moveAnimName = actor.animationName(actor.moveAnimation)
            val duration = actor.spineObject.state.getAnimationDuration(moveAnimName)
            if (!(duration > 0.001f)) {
                throw IllegalArgumentException("move cycle is too short")
            }
            // Default stop distance, kept when the actor has no steps or no stop step lengths.
            stopDelay = script2.arenaActor.getMoveDistance(stopAnimName)
            val parameters = actor.startStepLengths
            if (parameters != null && moveCommand != null) {
                // Counts the start step only when a start step command will play.
                stepLength = (parameters.get(leadingLeg) as Number).toFloat()
            }
            val actorSkeleton = actor.stopStepLengths
            if (actor.hasSteps && actorSkeleton != null) {
                val moveCycleStepLength = abs(actor.getStepLength(duration))
                // Steps are fitted one at a time with legs and in pairs without.
                val stepCount = if (shouldUseLegs()) 1 else 2
                // Whole move cycles between the first and the last step
                stepIndex = ((distance - stepLength) / (stepCount * moveCycleStepLength)).toInt() * stepCount
                var lastStepLength = getStepDistance(stepIndex)
                var nextStepIndex = stepIndex
                // Continuing the example with a last step of 0.5: 1 + 4 * 2 + 0.5 = 9.5 falls
                // short of 10, so one more step gives 11.5 with the next stop length 0.5.
                var walkLength = stepLength + nextStepIndex * moveCycleStepLength + lastStepLength
                var walkLengthBeforeDst: Float
                if (walkLength < distance) {
                    nextStepIndex += stepCount
                    stopDelay = getStepDistance(nextStepIndex)
                    walkLengthBeforeDst = walkLength
                    walkLength = stepLength + nextStepIndex * moveCycleStepLength + stopDelay
                } else {
                    walkLengthBeforeDst = walkLength
                    stopDelay = lastStepLength
                }
                // If even the shorter plan passes the destination, one step group is dropped.
                if (stepIndex > 0 && walkLengthBeforeDst > distance) {
                    stepIndex -= stepCount
                    lastStepLength = getStepDistance(stepIndex)
                    walkLengthBeforeDst = stepLength + stepIndex * moveCycleStepLength + lastStepLength
                }
                if (walkLength < distance) {
                    CrashReporter.setFloat("walkLengthAfterDst", walkLength)
                    CrashReporter.setFloat("length", distance)
                    CrashReporter.setFloat("stepLength", moveCycleStepLength)
                    CrashReporter.setFloat("walkLengthBeforeDst", walkLengthBeforeDst)
                    throw IllegalStateException("CommandGo, walkLengthAfterDst > xDistance")
                }
                val walkMode = if (exact) WalkMode.CLOSEST_TO_DST else walkMode
                // AFTER_DST takes the longer plan whenever the shorter one falls short;
                // CLOSEST_TO_DST compares errors, here |11.5 - 10| = 1.5 against |9.5 - 10| = 0.5,
                // and keeps 4 steps.
                if (walkLengthBeforeDst < distance && (walkMode == WalkMode.AFTER_DST || walkMode == WalkMode.CLOSEST_TO_DST && abs(walkLength - distance) < abs(walkLengthBeforeDst - distance))) {
                    stepIndex = nextStepIndex
                } else {
                    stopDelay = lastStepLength
                }
                if (exact) {
                    // Ratio of planned to real length, here 9.5 / 10 = 0.95; zero distance makes
                    // it infinite.
                    animationTimeScale = (stepLength + stepIndex * moveCycleStepLength + stopDelay) / distance
                    if (animationTimeScale.isInfinite()) {
                        CrashReporter.setString("actor", actor.name)
                        CrashReporter.setFloat("length", distance)
                        throw IllegalStateException("animationTimeScale is infinite")
                    }
                }
            }
        }
        if (animationTimeScale.isInfinite()) throw IllegalStateException("Check failed.")
        moveCommand?.timeScale = animationTimeScale

        if (rotate) {
            result.add(ScriptCommand(HumanRotateCommand(angle8)))
            if (moveCommand != null) {
                result.add(moveCommand)
            }
        } else {
            if (turnFirst) {
                // When track 0 plays a walk or run that differs from the gait, a blend into the
                // new gait goes before the turn step.
                if (script2.arenaTrackPlayer.isPlaying(0) && listOf("walk", "run").contains(baseAction) && script2.arenaActor.gait != baseAction) {
                    when (script2.arenaActor.gait) {
                        "walk" -> {
                            val command = PlayBlendedCommand("run/to_walk")
                            command.destination = dst
                            result.add(command)
                        }
                        "run" -> {
                            val command = PlayBlendedCommand("run/from_walk")
                            command.destination = dst
                            result.add(command)
                        }
                    }
                }
            }
            if (turnFirst) {
                addStepCommand(result, moveDirection)
            }
            if (moveCommand != null) {
                result.add(moveCommand)
            }
        }
        var turnsDisabled = false
        // Animals have turns disabled around the queued movement and re-enabled as the list's last
        // command.
        if (script2.actor is Animal) {
            result.add(DisableTurnsCommand(true))
            turnsDisabled = true
        }

        if (withStop && locationOffset != null) {
            // The stop distance along the walk direction; for an exact actor without steps it is
            // lengthened by 1.4.
            var locationOffset2 = locationOffset.copy().normalize().scale(stopDelay)
            if (exact && !actor.hasSteps) {
                locationOffset2 = locationOffset2.scale(1.4f)
            }
            if (turnAtEnd) {
                val delayCommand = DelayCommand()
                delayCommand.targetId = targetId
                if (targetId != -1) {
                    // The delay aims short of the target by the stop distance, so the stop ends on
                    // the point.
                    delayCommand.offset = offset.sub(locationOffset2)
                }
                delayCommand.destination = dst
                delayCommand.waitCycle = true
                delayCommand.useLegs = shouldUseLegs()
                delayCommand.keepDirection = !keepTurn
                delayCommand.finishOnly = finishOnly
                result.add(delayCommand)
                if (exact) {
                    val exactCommand = DelayCommand()
                    exactCommand.targetId = targetId
                    if (targetId != -1) {
                        exactCommand.offset = offset.sub(locationOffset2)
                    }
                    exactCommand.destination = dst
                    exactCommand.finishOnly = finishOnly
                    result.add(exactCommand)
                }
            } else if (stepIndex > 0) {
                val delayCommand = DelayCommand.create(stepIndex)
                delayCommand.destination = dst
                delayCommand.timeScale = animationTimeScale
                delayCommand.finishOnly = finishOnly
                delayCommand.exact = exact
                delayCommand.useLegs = shouldUseLegs()
                result.add(delayCommand)
            }
            if (dst != null) {
                // An exact step-less stop longer than the distance is scaled by distance over stop
                // distance.
                if (exact && distance < stopDelay && !actor.hasSteps) {
                    val command = StopCommand(exact, dst, distance / stopDelay)
                    command.timeScale = animationTimeScale
                    result.add(command)
                } else {
                    val command = StopCommand(exact, dst)
                    command.timeScale = animationTimeScale
                    result.add(command)
                }
            }
        } else {
            val delayCommand: DelayCommand
            if (stepIndex > 0) {
                delayCommand = DelayCommand.create(stepIndex)
            } else {
                delayCommand = DelayCommand()
            }
            delayCommand.exact = exact
            // A targetless go sets no destination and relies on finishOnly to end.
            if (hasTarget) {
                if (targetId != -1) {
                    delayCommand.targetId = targetId
                    delayCommand.offset = offset
                } else if (dst != null) {
                    delayCommand.destination = dst
                } else {
                    throw IllegalStateException("Unexpected destination")
                }
            }
            delayCommand.finishOnly = finishOnly
            // A repeatable walk-off goes on to another level: the actor has not left for good,
            // unless it walks to an exit target (out of the scene).
            delayCommand.exitWhenGone = !isRepeatable || (script2 as? GoTargetAnimalScript)?.isExitWalk() == true
            delayCommand.waitCycle = waitCycle
            delayCommand.useLegs = shouldUseLegs()
            result.add(delayCommand)
            if (turnAtEnd) {
                addStepCommand(result, facingDirection)
            }
        }

        if (!actor.hasSteps && !withStop && !exact && waitCycle) {
            // Grandpa and Cow wait for the track's end, other actors for a cycle.
            val command = WaitTracksCommand()
            if (actor is Grandpa || actor is Cow) {
                command.setWaitEnd(true)
            } else {
                command.setWaitCycle(true)
            }
            result.add(command)
        }
        if (turnsDisabled) result.add(DisableTurnsCommand(false))
        // Index 0 puts the whole list ahead of what is queued, keeping its order, before this
        // command finishes.
        script2.commandProcessor.insertAll(0, result)
        finish()
    }

    fun shouldUseLegs(): Boolean {
        // Legs are used only while the world enables them.
        return useLegs && world.legsEnabled
    }

    /**
     * Repeats the z guard on each run, since dst can be filled in after construction.
     */
    override fun onRun() {
        val dst = dst
        if (dst != null) {
             if (dst.values[1] > 2000) {
                CrashReporter.setString("actor.name", script2.actor.name)
                CrashReporter.setFloat("z", dst.values[1])
                throw IllegalStateException("Unexpectedly large z")
            }
        }
    }

    /**
     * Label shows the point for targetless goes and the target with its offset otherwise.
     */
    override val name2: String get() {
        return if (targetId == -1) {
            "go(" + dst +
                    ", stop=" + withStop +
                    ", exact=" + exact +
                    ", waitCycle=" + waitCycle +
                    ")"
        } else {
            "go("+targetId +
                    ", offset=" + offset +
                    ", stop=" + withStop +
                    ", exact=" + exact +
                    ", waitCycle=" + waitCycle +
                    ")"
        }
    }

}
