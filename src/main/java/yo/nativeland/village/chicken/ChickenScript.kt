package yo.nativeland.village.chicken

import kotlin.math.sqrt
import kotlin.random.Random
import rs.core.MathUtil
import rs.core.MpLogger
import rs.core.log
import rs.core.random.RandomUtil
import rs.lib.mp.geom.findClosestLocationId
import rs.lib.mp.math.Vector2
import rs.lib.mp.math.Vector3
import rs.lib.mp.pixi.TouchEvent
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.ArenaEventBus
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand
import yo.lib.mp.gl.landscape.arena.playSound
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions
import yo.lib.mp.gl.landscape.parts.village.VillageSounds
import yo.nativeland.village.commands.DelayCommand
import yo.nativeland.village.commands.IdleCommand
import yo.nativeland.village.commands.MoveToCommand
import yo.lib.mp.gl.landscape.arena.command.EmptyCommand
import yo.nativeland.village.commands.SetModeCommand

/**
 * Controls chicken-specific behavior in the arena, including grazing, fleeing and reacting to nearby actors.
 */
open class ChickenScript : ScriptArenaActor("chicken"), ArenaEventBus.ArenaEventListener {
    private val fleeActions = listOf(27, 28)

    var currentAction: Int = 25
        private set
    private var fleeDelay: Long = 0L
    private val velocity = ChickenVelocity(this)

    init {
        getVelocity().setDamping(4f)
    }

    fun getVelocity(): ChickenVelocity = velocity

    /** Each tick counts the flee timer down by the tick's milliseconds. */
    override fun doTick(l: Long) {
        super.doTick(l)
        updateFleeTimer(l)
    }

    /**
     * The chicken actor controlled by this script.
     */
    val chicken: Chicken
        get() = getActor() as Chicken

    /**
     * Random offset around spot [animationId]; spots 5 and 34 keep it on one side.
     */
    private fun getTargetOffset(animationId: Int): Vector2 {
        // The point lies in a radius-100 circle squashed on y by 0.2, giving an ellipse 100 wide
        // and 20 deep.
        val off = Vector2.randomInCircle(100f).mul(Vector2(1f, 0.2f))
        when (animationId) {
            5 -> {
                // On spot 5 the y offset is always 20..40, so the chicken stays on the positive
                // side.
                off.getData()[1] = +20f + kotlin.math.abs(off.getData()[1])
            }

            34 -> {
                // On spot 34 the y offset is always -20..0.
                off.getData()[1] = -kotlin.math.abs(off.getData()[1])
            }
        }
        return off
    }

    /**
     * Triggers fleeing logic when an intruder sits close to the chicken's current location.
     */
    private fun runAwayIfNear(otherPosition: Vector2, minDistance: Float, force: Boolean) {
        // A forced check, such as a touch, runs even while the chicken is already running.
        if (!force && isRunning()) return
        val parent = getActor().parent
        if (parent != null) {
            // The point is converted into the parent's space in place, so it can be compared with
            // the local getX/getY. The caller's vector is modified.
            parent.globalToLocal(otherPosition, otherPosition)
        }
        val distance = MathUtil.distance(otherPosition.getData()[0], otherPosition.getData()[1], getActor().getX(), getActor().getY())
        if (distance < minDistance) {
            runAway()
        }
    }

    /**
     * Starts performing the specified grazing action, optionally mixing in peck animations.
     */
    private fun startAction(actionId: Int) {
        val pos = getTargetOffset(actionId)
        // Repeating the same spot idles in place, while a new spot walks there first and records
        // it.
        if (actionId == this.currentAction) {
            actionCommand(IdleCommand(actionId, pos).also { it.setFinal(true) })
        } else {
            this.currentAction = actionId
            actionCommand(MoveToCommand(actionId, pos, true))
        }
        // There is a 50% chance of an extra 1000..2999 ms peck.
        if (getRandom().nextBoolean()) {
            actionCommand(PeckCommand(Random.nextInt(1000, 3000)))
        }
        // This adds one or two rounds, each a 3..5 s pause followed by a 5000..8999 ms peck.
        val count = getRandom().nextInt(1, 3)
        repeat(count) {
            actionCommand(DelayCommand(Random.nextInt(3, 6) * 1000L))
            actionCommand(PeckCommand(Random.nextInt(5000, 9000)))
        }
    }

    /**
     * Marks the motion event as consumed and makes the chicken run away from a touch close to it.
     */
    private fun handleStageMotion(n1: TouchEvent) {
        // Every motion event is consumed, including ones that do not trigger a flight.
        n1.consumed = true
        if (n1.isDown() && !n1.isCancelled()) {
            if (getActor().parent != null) {
                val point = Vector2(n1.getX(), n1.getY())
                runAwayIfNear(point, 40f, force = true)
            }
        }
    }

    /**
     * Clears pending commands and runs to a flee spot that depends on the current spot.
     */
    private fun runAway() {
        if (isLogEnabled() && MpLogger.rd) {
            log("===${getActor().getName()}.runAway()")
        }
        // The grazing commands, the running one too, are dropped so the flight starts immediately.
        clearCommands()
        // From any spot other than 25, 34 or 5, nothing is queued and the chicken just stops.
        when (this.currentAction) {
            25 -> {
                val animation = fleeActions.random()
                actionCommand(IdleCommand(animation).also { it.setFinal(true) })
            }

            34 -> {
                actionCommand(IdleCommand(3))
                actionCommand(IdleCommand(26))
                actionCommand(IdleCommand(28).also { it.setFinal(true) })
            }

            5 -> {
                actionCommand(IdleCommand(18))
                actionCommand(IdleCommand(28).also { it.setFinal(true) })
            }
        }
    }

    /**
     * Produces the next randomized command chain for the chicken when thinking is requested.
     */
    override fun onThink() {
        // Nothing is planned until the skeleton has an animation state.
        if (getSkeleton().getState().isNull()) return
        if (isPaused()) {
            // nextLong(3, 6) gives 3..5 s of waiting while paused.
            val delay = DelayCommand(Random.nextLong(3, 6) * 1000L)
            actionCommand(delay)
            return
        }
        // The rooster crouches with a sound before every grazing round.
        if (chicken.isRooster()) {
            actionCommand(CrouchCommand())
        }
        startAction(currentAction)
    }

    /**
     * Runs away when a cat or a dog approaches.
     */
    override fun onApproached(data: ScriptArenaActor.ApproachData) {
        // This throws if the approach data has no target.
        val otherObject = checkNotNull(data.getTarget()).getName()
        when (otherObject) {
            "cat", "dog" -> {}
            else -> return
        }
        runAway()
    }

    /**
     * Resets the state when [directionId] is a flee spot or one of the spots 25 and 34;
     * after a flee spot the chicken returns to spot 25.
     */
    override fun onDirectionChanged(directionId: Int) {
        // Reaching a flee spot sends the next grazing round back to spot 25.
        if (directionId in fleeActions) {
            resetState()
            currentAction = 25
            return
        }

        when (directionId) {
            25,
            34,
                -> {
                resetState()
            }
        }
    }

    /**
     * Removes the stage motion and arena event listeners.
     */
    override fun onDeactivated() {
        super.onDeactivated()
        getArena().getLandscape().requireStage().getOnMotion().remove(::handleStageMotion)
        getArenaContext().getEventBus().removeListener(this)
    }

    /**
     * Plays the looping peck animation for the given number of milliseconds while the chicken slows down.
     */
    inner class PeckCommand(private var remaining: Int) : ArenaCommand() {
        private val name = "peck"
        lateinit var track: SpineTrackEntry

        override val name2: String get() = name

        /**
         * start must run before finish, because track is lateinit.
         */
        override fun start() {
            getActor().setVisible(true)
            track = checkNotNull(
                arenaTrackPlayer.setAnimation(
                    0,
                    TrackEntryOptions("peck/default", true),
                ),
            )
        }

        override fun update(deltaTime: Float) {
            getVelocity().damp(Vector3(0f), getVelocity().getValue(), deltaTime)
            // Each frame counts at most 50 ms, so slow frames lengthen the peck. A 200 ms frame
            // subtracts only 50.
            val duration = Math.min(50, (deltaTime * 1000).toInt())
            remaining -= duration
            if (remaining <= 0) {
                finish()
            }
        }

        override fun finish() {
            track.stop()
            super.finish()
        }
    }

    /**
     * Plays the "idle/crou" animation together with a random sound.
     */
    inner class CrouchCommand : PlayBlendedCommand("idle/crou") {
        override fun start() {
            super.start()
            val soundName = RandomUtil.pick(VillageSounds.getRoosterSoundNames())
            playSound(getSoundPlayer(), soundName, false, 1f)
        }
    }

    /**
     * Resets the flee delay and pending commands and starts grazing at spot [actionId].
     */
    fun graze(actionId: Int) {
        if (isLogEnabled() && MpLogger.rd) {
            log("===${getActor().getName()}.graze()")
        }
        // Clearing the delay cancels a pending flight and lets setFleeDelay accept a new one.
        fleeDelay = 0
        resetState()
        clearCommands()
        startAction(actionId)
    }

    /**
     * Chicken runs towards a target location when flocking to another spot.
     */
    fun runTo(actionId: Int) {
        if (isLogEnabled() && MpLogger.rd) {
            log("===${getActor().getName()}.runTo()")
        }
        val pos = getTargetOffset(actionId)
        clearCommands()
        this.currentAction = actionId
        // The chicken runs to the spot and then goes back to walk mode once it has arrived.
        actionCommand(SetModeCommand("run"))
        actionCommand(EmptyCommand())
        actionCommand(
            IdleCommand(actionId).also {
                it.setOffset(pos)
                it.setFinal(true)
            },
        )
        actionCommand(SetModeCommand("walk"))
    }

    /** Immediately places the chicken at a random offset around spot [actionId]. */
    fun scatter(actionId: Int) {
        if (isLogEnabled() && MpLogger.rd) {
            log("===${getActor().getName()}.scatter($actionId)")
        }
        val globalPos = getLocations().get(actionId).getPoint()
        val chickenPos = globalPos.add(getTargetOffset(actionId))
        // The arena origin is added to turn the location point into world coordinates.
        getActor().setWorldX(chickenPos.getData()[0] + getOrigin().getData()[0])
        getActor().setWorldZ(chickenPos.getData()[1] + getOrigin().getData()[1])
        this.currentAction = actionId
    }

    /** Sets the time after which the chicken runs away, unless a delay is already pending. */
    fun setFleeDelay(time: Long) {
        // The first pending delay wins, and later calls cannot shorten or extend it.
        if (this.fleeDelay <= 0) {
            this.fleeDelay = time
        }
    }

    /**
     * Returns the blend duration between the peck and idle animations.
     */
    override fun getBlendDuration(cur: String, next: String): Float {
        if (cur == "peck/default" && next == "idle/default") {
            return 1f
        }
        if (cur == "idle/default" && next == "peck/default") {
            return 1f
        }
        return super.getBlendDuration(cur, next)
    }

    /** Forwards arena events to [onBookFall]. */
    override fun onEvent(value: ArenaEventBus.ArenaEvent) {
        onBookFall(value)
    }

    /** Prepares the chicken's visual state and listeners when the arena activates the actor. */
    override fun onActivated() {
        chicken.setSkin("")
        getActor().setVisible(true)
        setSpeed(getLocomotion().getSpeed())

        // The starting direction is 1 or 2 with equal chance.
        getActor().setDirection(
            if (!getRandom().nextBoolean()) {
                2
            } else {
                1
            },
        )

        startThinking()

        getArena().getLandscape().requireStage().getOnMotion().add(::handleStageMotion)

        getArenaContext().getEventBus().addListener("book_fall", this)

        // Cats trigger a flight at 70 units and dogs at 110.
        val catApproach = ScriptArenaActor.ApproachData("cat", approachDistance = 70f)
        addApproach(catApproach)
        val dogApproach = ScriptArenaActor.ApproachData("dog", approachDistance = 110f)
        addApproach(dogApproach)
    }

    /** Runs away when a book falls within 100 units of the chicken. */
    fun onBookFall(e: ArenaEventBus.ArenaEvent) {
        if (e.getType() == "book_fall") {
            if (!isRunning()) {
                // A book_fall event without a source throws.
                val globalPos = e.getSource()?.getPosition() ?: error("Required value was null.")
                val chickenPos = getPosition().sub(globalPos)
                val distance = chickenPos.getData()[0] * chickenPos.getData()[0] + chickenPos.getData()[1] * chickenPos.getData()[1]
                if (kotlin.math.sqrt(distance.toDouble()) < 100) {
                    runAway()
                }
            }
        }
    }

    /** True when the chicken stands nearest to its current spot and is not running. */
    fun isGrazing(): Boolean {
        // The chicken counts as grazing only when the nearest location is the spot it was
        // assigned.
        val nearestSpot = findClosestLocationId(getLocations(), getPosition())
        return currentAction == nearestSpot && !isRunning()
    }

    /** While walking, triples the speed when the chicken is more than 200 units away from spot 25. */
    override fun onCommandFinished(v: ArenaCommand) {
        super.onCommandFinished(v)
        // This applies only in walk mode. Beyond 200 units from spot 25 the speed triples,
        // otherwise it is reset to the base speed.
        if (getLocomotion().getMode() == "walk") {
            val runPos = getLocations().get(25).getPoint()
            val dirToRun = getPosition().sub(runPos)
            val dst =
                sqrt(
                    dirToRun.getData()[0] * dirToRun.getData()[0] + dirToRun.getData()[1] * dirToRun.getData()[1]
                )
            setSpeed(
                if (dst > 200) {
                    getLocomotion().getSpeed() * 3
                } else {
                    getLocomotion().getSpeed()
                }
            )
        }
    }

    /** Updates the active flee timer and triggers [runAway] when it completes. */
    fun updateFleeTimer(time: Long) {
        if (this.fleeDelay > 0) {
            // The flight fires once, when the delay crosses to zero or below. The value then stays
            // non-positive until a new delay is set.
            this.fleeDelay -= time.toInt()
            if (this.fleeDelay <= 0) {
                runAway()
            }
        }
    }
}
