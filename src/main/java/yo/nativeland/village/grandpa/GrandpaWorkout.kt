/*
 * Builds a grandpa workout scene by filling a command queue with animation, stance and movement
 * commands picked at random, then starting that queue from doStart. The constructor's variant
 * picks a shuffled standard workout, one random exercise, or a lotus routine, while an autumn
 * season replaces all of them with a wheel followed by slopes. Inner commands drive the wheel and
 * a two-step moonwalk; the two moonwalk steps share the trackMoonwalk and targetPosition fields,
 * so the right-hand step has to start before the left-hand one. A lazily built pose layout chooses
 * the spot and offset the scene uses, and overrides for rotation, turning and skin change how the
 * base scene animates these moves.
 */
package yo.nativeland.village.grandpa

import kotlin.random.Random
import rs.core.DirectionUtil
import rs.core.MpLogger
import rs.core.random.WeightedRandom
import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.grandpa.tools.ClothingStyles

class GrandpaWorkout(private val variant: Int): GrandpaBaseScene("grandpa_workout") {
    /**
     * Stays null until setSeason is called; the code only ever compares it with "autumn".
     */
    private var season: String? = null
    /**
     * Holds the moonwalk track, which is assigned in each moonwalk command's start and read in its
     * update, so update must never run before start.
     */
    private lateinit var trackMoonwalk: SpineTrackEntry
    /**
     * Any walk animation named here makes getRotationAnimation return "rotation/0" in place of the
     * base scene's choice.
     */
    private val rotationAnims = arrayOf(
        // wheel rotation
        "fitness/wheel/wheel_idle", "fitness/wheel/wheel_start", "fitness/wheel/wheel_finish",
        // lotos position
        "fitness/lotos_face_finish",
        // sweat
        "mini_scene/sweat",
        // headstand
        "fitness/headstand",
        // standard workout
        "fitness/workout_1", "fitness/workout_2", "fitness/workout_3", "fitness/workout_4",
        // press
        "fitness/press_finish",
        // plank workout
        "fitness/workout_plank_finish",
        // slopes only
        "fitness/slopes",
        // sit ups
        "fitness/sit_up1",
        // moonwalk
        "fitness/moon_walk",

        "fitness/press_start",
        "fitness/workout_plank_start",
        "fitness/breath_after_workout",
        "fitness/lotos_position_start",
        "fitness/lotos_position_idle",
        "fitness/lotos_position_finish",
        "fitness/lotos_face_start",
        // lotos position
        "fitness/lotos_face_idle",
        // lotos levetation
        "fitness/lotos_face_levetation/start",
    )

    /**
     * Set only by MoonwalkRightCommand.start to the actor's world position at that moment;
     * MoonwalkLeftCommand reuses it to walk back to the same x.
     */
    private var targetPosition: Vector2 = Vector2()

    private fun runLotosRoutine() {
        // The seated lotus branch needs a coin flip below 0.5 and MpLogger.rd false; if either
        // fails, the face lotus branch runs.
        if (Random.nextFloat() < 0.5f && !MpLogger.rd) {
            enqueueCommand(PlayBlendedCommand("fitness/lotos_position_start"))
            val repeat = getRandom().nextInt(4, 6)
            for (i in 0 until repeat) {
                enqueueCommand(PlayBlendedCommand("fitness/lotos_position_idle", true))
            }
            enqueueCommand(PlayBlendedCommand("fitness/lotos_position_finish", true))
        } else {
            enqueueCommand(PlayBlendedCommand("fitness/lotos_face_start"))
            val repeat = getRandom().nextInt(4, 6)
            for (i in 0 until repeat) {
                enqueueCommand(PlayBlendedCommand("fitness/lotos_face_idle", true))
            }

            // At 0.8, the levitation block with one or two middle loops is chosen; otherwise one
            // extra face idle loop is enqueued. Either way the routine ends with
            // lotos_face_finish.
            if (Random.nextFloat() < 0.8f) {
                addPlay("fitness/lotos_face_levetation/start")
                // Kotlin's Random.nextInt excludes the upper bound, so this yields 1 or 2 loops.
                val levitations = Random.nextInt(1, 3)
                for (i in 0 until levitations) {
                    addPlay("fitness/lotos_face_levetation/default")
                }

                addPlay("fitness/lotos_face_levetation/end")
            } else {
                enqueueCommand(PlayBlendedCommand("fitness/lotos_face_idle", true))
            }
            enqueueCommand(PlayBlendedCommand("fitness/lotos_face_finish", true))
        }
    }

    private fun playWheelAndSlopes() {
        // With 0 spins, WheelCommand plays only wheel_start and wheel_finish, because its loop
        // range 1..0 is empty.
        enqueueCommand(WheelCommand(0))
        enqueueCommand(PlayBlendedCommand("fitness/slopes"))
    }

    // Playback speed for the wheel animations
    private fun getWheelSpeed(name: String, f: Float): Float {
        // Used as the actor's speedCurve, so it is queried by animation name. wheel_finish runs at
        // 2.2 while f is below 0.6 and at 0 afterwards: f = 0.5 gives 2.2 and f = 0.7 gives 0. Any
        // name outside the three wheel animations yields NaN.
        return when (name) {
            "fitness/wheel/wheel_idle" -> 2.2f
            "fitness/wheel/wheel_start" -> 0.55f
            "fitness/wheel/wheel_finish" -> if (f < 0.6f) 2.2f else 0f
            else -> Float.NaN
        }
    }

    private fun runRandomWorkout() {
        // All seven exercises carry the same weight of 0.1.
        val weighted = WeightedRandom(
            0.1f to { runPressWorkout() },
            0.1f to { runPlankWorkout() },
            0.1f to { runSlopesOnly() },
            0.1f to { runWheelSequence() },
            0.1f to { runSitUp() },
            0.1f to { runMoonwalkSequence() },
            0.1f to { runHeadstand() },
        )
        // pick returns one of the lambdas, and the trailing call runs it at once, so its commands
        // are enqueued ahead of the sweat and breathing commands below.
        weighted.pick()()
        // About 60% of random workouts add a sweat animation before the closing breath.
        if (Random.nextFloat() < 0.6f) {
            enqueueCommand(PlayBlendedCommand("mini_scene/sweat"))
        }
        enqueueCommand(PlayBlendedCommand("fitness/breath_after_workout", true))
    }

    private fun runHeadstand() {
        enqueueCommand(StandCommand(DirectionUtil.randomDirection()))
        enqueueCommand(PlayBlendedCommand("fitness/headstand"))
    }

    private fun runPressWorkout() {
        enqueueCommand(StandCommand(DirectionUtil.randomDirection()))
        enqueueCommand(PlayBlendedCommand("fitness/press_start"))
        val repeat = getRandom().nextInt(3, 7)
        for (i in 0 until repeat) {
            this.enqueueCommand(PlayBlendedCommand("fitness/press_anmation", true))
        }
        enqueueCommand(PlayBlendedCommand("fitness/press_finish", true))
    }

    private fun runPlankWorkout() {
        enqueueCommand(StandCommand(DirectionUtil.randomDirection()))
        enqueueCommand(PlayBlendedCommand("fitness/workout_plank_start"))
        val repeat = getRandom().nextInt(2, 10)
        for (i in 0 until repeat) {
            enqueueCommand(PlayBlendedCommand("fitness/workout_plank_idle", true))
        }
        enqueueCommand(PlayBlendedCommand("fitness/workout_plank_finish", true))
    }

    private fun runSlopesOnly() {
        enqueueCommand(StandCommand(DirectionUtil.randomDirection()))
        enqueueCommand(PlayBlendedCommand("fitness/slopes"))
    }

    private fun runWheelSequence() {
        // Kotlin's Random.nextInt excludes the upper bound, so repeat is 1 or 2. The same count is
        // used for both wheels.
        val repeat = Random.nextInt(1, 3)
        // Actions and commands run in the order they are enqueued. Inertia is switched on before
        // the two wheels and switched off only after the second wheel ends.
        enqueueAction { applyInertia(it) }
        // The actor faces direction 2 for the first wheel, then direction 1 for the second.
        enqueueCommand(StandCommand(2))
        enqueueCommand(WheelCommand(repeat))
        enqueueCommand(StandCommand(1))
        enqueueCommand(WheelCommand(repeat))
        enqueueAction { removeInertia(it) }
    }

    private fun applyInertia(it: ScriptRunnable) {
        getActorControl().setInertiaMode(SpineActor.InertiaMode.INERTIA)
    }

    private fun removeInertia(it: ScriptRunnable) {
        getActorControl().setInertiaMode(SpineActor.InertiaMode.NO_INERTIA)
    }

    private fun runSitUp() {
        enqueueCommand(StandCommand(DirectionUtil.randomDirection()))
        enqueueCommand(PlayBlendedCommand("fitness/sit_up1"))
    }

    private fun runMoonwalkSequence() {
        enqueueCommand(StandCommand(1))
        // The right step must come first: it records targetPosition, and the left step walks back
        // toward that point.
        enqueueCommand(MoonwalkRightCommand())
        enqueueCommand(MoonwalkLeftCommand())
    }

    /**
     * Plays the four workout animations in shuffled order.
     */
    private fun runStandardWorkout() {
        var firstRun = true
        // Each of the four workouts plays exactly once, in a random order.
        for (i in (0..3).shuffled()) {
            when (i) {
                0 -> {
                    enqueueCommand(StandCommand(DirectionUtil.randomDirection()))
                    enqueueCommand(PlayBlendedCommand("fitness/workout_1"))
                }

                1 -> {
                    enqueueCommand(StandCommand(DirectionUtil.randomDirection()))
                    enqueueCommand(PlayBlendedCommand("fitness/workout_2"))
                }

                2 -> {
                    enqueueCommand(StandCommand(DirectionUtil.randomDirection()))
                    enqueueCommand(PlayBlendedCommand("fitness/workout_3"))
                }

                3 -> {
                    enqueueCommand(StandCommand(DirectionUtil.randomDirection()))
                    enqueueCommand(PlayBlendedCommand("fitness/workout_4"))
                }
            }

            // No sweat follows the first workout. After each later one it plays when nextFloat is
            // above 0.4: with order 2,0,3,1, workout_3 never sweats, while workout_1, workout_4
            // and workout_2 each may.
            if (!firstRun) {

                if (getRandom().nextFloat() > 0.4f) {
                    enqueueCommand(PlayBlendedCommand("mini_scene/sweat"))
                }
            }
            firstRun = false
        }

        enqueueCommand(PlayBlendedCommand("fitness/breath_after_workout", true))
    }

    override fun getRotationAnimation(walkAnim: String, isStanding: Boolean): String {
        val anim: String
        if (walkAnim in rotationAnims) {
            anim = "rotation/0"
        } else {
            anim = super.getRotationAnimation(walkAnim, isStanding)
        }
        return anim
    }

    /**
     * Walks the actor back from 70 units right of targetPosition to targetPosition. It finishes,
     * facing direction 1, once the rotation track it starts has completed.
     */
    inner class MoonwalkLeftCommand: ArenaCommand() {
        private val name = "moonwalkL"
        override val name2: String
            get() = name

        override fun start() {
            trackMoonwalk = getAnimator().playAnimation(0, "fitness/moon_walk", false, true)
                ?: throw IllegalStateException("Required value was null.")
            val trackDirect = getAnimator().playAnimation(0, "rotation/0", false, true)
            ?: throw IllegalStateException("Required value was null.")
            trackDirect.runOnComplete {
                setDirection(1)
                finish()
            }
        }

        override fun update(dt: Float) {
            val position = targetPosition
            val a = position.add(Vector2(70f, 0f))
            val f = trackMoonwalk.trackTime
            // The track's progress fraction, clamped to 0..1. For example, trackTime 1 with 3 left
            // gives 1 / (3 + 1) = 0.25.
            val percent = Math.min(Math.max(f / (trackMoonwalk.trackRemainingTime + f), 0f), 1f)
            // Interpolates from the offset point back to targetPosition. At 0.25 the actor's x is
            // targetPosition.x + 52.5.
            arenaActor.setWorldX(a.getData()[0] + (position.getData()[0] - a.getData()[0]) * percent)
        }
    }

    /**
     * Walks the actor from its current position to 70 units right of it. It finishes, facing
     * direction 2, once the rotation track has completed.
     */
    inner class MoonwalkRightCommand: ArenaCommand() {
        private val name = "moonwalkR"
        override val name2: String
            get() = name

        override fun start() {
            // Saves the start point before anything moves; both moonwalk steps measure from this
            // value.
            targetPosition = getWorldPosition()
            trackMoonwalk =
                getAnimator().playAnimation(0, "fitness/moon_walk", false)
                    ?: throw IllegalStateException("Required value was null.")
            val trackDirect = getAnimator().playAnimation(0, "rotation/0", false, true)
                ?: throw IllegalStateException("Required value was null.")
            trackDirect.runOnComplete {
                setDirection(2)
                finish()
            }
            // Writes the zero vector's two values into velocity components 0 and 2, clearing the
            // actor's x and z speed so only setWorldX moves it.
            val e = getActorControl().getVelocity()
            val vector2 = Vector2(0f)
            e.getComponents()[0] = vector2.getData()[0]
            e.getComponents()[2] = vector2.getData()[1]
        }

        override fun update(dt: Float) {
            val position = targetPosition
            val a = position.add(Vector2(70f, 0f))
            val f = trackMoonwalk.trackTime
            val percent = Math.min(Math.max(f / (trackMoonwalk.trackRemainingTime + f), 0f), 1f)
            // Interpolates the other way from the left step. At 0.25 progress the actor's x is
            // targetPosition.x + 17.5.
            arenaActor.setWorldX(position.getData()[0] + (a.getData()[0] - position.getData()[0]) * percent)
        }
    }

    override fun isTurnAllowed(baseAnim: String): Boolean {
        val result: Boolean
        // No lotus or levitation animation lets the actor turn. Every other animation defers to
        // the base scene's rule.
        if (
            baseAnim == "fitness/lotos_face_finish"
            || baseAnim == "fitness/lotos_position_start"
            || baseAnim == "fitness/lotos_position_idle"
            || baseAnim == "fitness/lotos_position_finish"
            || baseAnim == "fitness/lotos_face_start"
            || baseAnim == "fitness/lotos_face_idle"
            || baseAnim == "fitness/lotos_face_levetation/start"
            || baseAnim == "fitness/lotos_face_levetation/default"
            || baseAnim == "fitness/lotos_face_levetation/end"
        ) {
            result = false
        } else {
            result = super.isTurnAllowed(baseAnim)
        }
        return result
    }

    override fun updateSkin() {
        getHuman().setSkin(
            when {
                // Autumn overrides the clothing style entirely. NAKED keeps whatever skin is
                // already set.
                season == "autumn" -> "naked_flowers"
                else -> when (getClothingStyles().getClothingType()) {
                    ClothingStyles.ClothingType.HEADBAND -> "sport"
                    ClothingStyles.ClothingType.WINTER_HAT -> "sport2"
                    ClothingStyles.ClothingType.NAKED -> getHuman().skinName
                }
            }
        )
    }

    override fun doStart() {
        super.doStart()
        // The speed curve is installed before any commands are enqueued, so the wheel timings
        // apply from the first wheel.
        arenaActor.speedCurve = { name, f -> getWheelSpeed(name, f) }
        // In autumn the method returns here, before the variant switch. A variant outside 0..2
        // enqueues nothing.
        if (season == "autumn") {
            playWheelAndSlopes()
            return
        }

        when (variant) {
            0 -> runStandardWorkout()
            1 -> runRandomWorkout()
            2 -> runLotosRoutine()
        }

        startCommands()
    }

    override fun getObstacle(): ArenaObstacle? {
        return pose
    }

    /**
     * Built once on first access through getObstacle. Because its init reads the season, setSeason
     * has to be called before then for the autumn layout to apply.
     */
    private val pose by lazy { createPoseLayout()}

    private fun createPoseLayout(): WorkoutPoseLayout {
        return WorkoutPoseLayout()
    }

    companion object {
    }

    /**
     * Sets inertia, clears horizontal velocity, then issues animations on track 0: wheel_start,
     * then one wheel_idle per spin (the absolute value of spins), then wheel_finish.
     */
    inner class WheelCommand(private val spins: Int): ArenaCommand() {
        private val name = "wheel(${spins})"
        override fun start() {
            getActorControl().setInertiaMode(SpineActor.InertiaMode.INERTIA)
            val e = getActorControl().getVelocity()
            val vector2 = Vector2(0f)
            e.getComponents()[0] = vector2.getData()[0]
            e.getComponents()[2] = vector2.getData()[1]

            getAnimator().playAnimation(0, "fitness/wheel/wheel_start", false)
            for (i in 1..Math.abs(spins)) {
                getAnimator().playAnimation(0, "fitness/wheel/wheel_idle", false, true)
            }

            getAnimator().playAnimation(0, "fitness/wheel/wheel_finish", false, true)
        }

        override fun update(dt: Float) {
            // Each frame is passed to simpleStateUpdateWaitTrack for track 0.
            simpleStateUpdateWaitTrack(0, dt)
        }

        override val name2: String
            get() = name
    }

    inner class WorkoutPoseLayout : SceneObstacle({ navigation }) {

        init {
            var what: Int
            // The strong pose is only possible for the lotus variant, and then on a 50% roll.
            val strong = variant == 2 && getRandom().nextInt(2) == 0
            val season = getSeason()
            if (season == "autumn") {
                what = 0
                // Autumn uses spot 0, shifted in y by a quarter of the y difference between
                // navigation nodes 0 and 2.
                setOffsetY((navigation.getNode(0).getPosition().getData()[1] - navigation.getNode(2).getPosition().getData()[1]) * 0.25f)
            }
            else if (strong) {
                what = 8
            }
            else {
                val basePosition: Boolean = getRandom().nextInt(2) == 0

                if (basePosition) {
                    what = 9
                } else {
                    // A fraction from 0.2 to 0.5 of the vector from node 5 to node 9. For example,
                    // a vector of (100, 40) at 0.3 gives an offset of (30, 12) from spot 5.
                    val position = 0.2f + getRandom().nextFloat() * 0.3f
                    val o: Vector2 = navigation.getNode(9).getPosition().sub(navigation.getNode(5).getPosition())
                    val vector2: Vector2 = o.multiply(position)
                    setOffsetX(vector2.getData()[0])
                    setOffsetY(vector2.getData()[1])
                    what = 5
                }
            }

            setSpotIndex(what)
            setOrientation(1)
        }

        override fun getScript(): ScriptRunnable? {
            // Returns the enclosing scene as the obstacle's script.
            return this@GrandpaWorkout
        }
    }

    fun getVariant() = variant
    fun getSeason() = season
    fun setSeason(s: String?) {
        season = s
    }
}
