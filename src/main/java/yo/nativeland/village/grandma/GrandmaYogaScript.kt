/*
 * Runs a yoga session on a mat obstacle, moving grandma between stand, sit and lie poses and
 * playing one exercise per think step. posePlans holds exercise factories per pose. Each think may
 * step to a neighbouring pose, removes a random factory from that pose's list so that no exercise
 * repeats in one session, and queues a pose transition followed by the exercise. It stops after
 * five exercises or when the lists it checks are empty, and currentPose changes only when a queued
 * PoseTransition runs its callback.
 */
package yo.nativeland.village.grandma

import kotlin.random.Random
import rs.core.DirectionUtil
import rs.core.log
import rs.core.random.RandomUtil
import rs.core.service.ErrorReporter
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.nativeland.village.DogActivity

class GrandmaYogaScript : GrandmaBase("grandma_yoga") {
    private var exerciseCount = 0
    private val maxExercises = 5

    companion object {
        private val poseNames = arrayOf("stand", "sit", "lie")

        /**
         * Returns a neighbouring pose: the first pose steps up, the last steps down, and the
         * middle one goes either way at 50%. For example, "sit" with -1 gives "stand". An unknown
         * pose fails the check.
         */
        private fun pickNextPose(pose: String): String {
            val i = poseNames.indexOf(pose)
            check(i != -1)
            val direction = if (Random.nextFloat() < 0.5f) 1 else -1
            val newDirection = when (i) {
                0 -> 1
                poseNames.size - 1 -> -1
                else -> direction
            }
            return poseNames[(i + newDirection) % poseNames.size]
        }
    }

    private var currentPose = "stand"

    private open inner class IdlePose : ScriptArenaActor("idle") {
        override fun onStart() {
            playAnimation("yoga/idle")
            enqueueStop()
        }
    }

    /**
     * The lists are mutable because onThink removes each used factory, and the factories delay
     * creating an exercise until it is picked.
     */
    private val posePlans = mapOf(
        "stand" to mutableListOf({
            StandBasicPose()
        }, {
            StandMediumPose()
        }, {
            StandStrongPose()
        }, {
            StandDeepPose()
        }),
        "sit" to mutableListOf({
            SitLightPose()
        }, {
            SitBasicPose()
        }),
        "lie" to mutableListOf({
            LyingPose()
        })
    )

    /**
     * Created once, so getObstacle always returns the same mat.
     */
    private val yogaMat by lazy { YogaMat() }

    override val isTransitionRequired: Boolean
        get() {
            return !environment.isRestricted() && locationName != "winter"
        }

    override fun isNavigationRequired(baseAnim: String): Boolean {
        return false
    }

    override fun onPrepare() {
        addSubScript(PoseTransition("stand"))
        playAnimation("yoga/end")
    }

    override fun onReset() {
        grandma.resetActivity("yoga")
    }

    override fun onThink() {
        if (currentPose == "stand" && Random.nextFloat() < 0.2f) {
            addSubScript(IdlePose())
        }
        var pose = currentPose
        val nextPose = pickNextPose(pose)
        log("pose=$pose, nextPose=$nextPose, pose.size=${posePlans.getValue(pose).size}, nextPose.size=${posePlans.getValue(nextPose).size}")
        // Because && binds tighter than ||, the pose switches when the current list is empty, or
        // when the next list has exercises and a 50% roll passes. For example, once LyingPose is
        // used, "lie" is empty, so the next step must go to "sit".
        if (posePlans.getValue(pose).isEmpty() || posePlans.getValue(nextPose).isNotEmpty() && Random.nextFloat() < 0.5f) {
            pose = nextPose
        }
        val candidates = posePlans.getValue(pose)
        // This is reached only when both the current and the neighbouring lists are empty; the
        // error carries the exercise count so far.
        if (candidates.isEmpty()) {
            with(ErrorReporter) {
                setValue("exerciseCounter", exerciseCount)
                report("No exercises to run")
            }
            enqueueStop()
            return
        }
        val i = RandomUtil.randomIndex(candidates)
        val candidate = candidates.removeAt(i)()
        // The transition is queued first so that the exercise starts in its own pose.
        addSubScript(PoseTransition(pose))
        addSubScript(candidate)
        exerciseCount += 1
        // Seven exercises exist, so at most five of them run per session.
        if (exerciseCount >= maxExercises) {
            enqueueStop()
        }
        return
    }

    override fun getObstacle(): ArenaObstacle {
        return yogaMat
    }

    override val defaultScale: Float
        get() = 0.1f

    private inner class YogaMat : ArenaObstacle() {
        init {
            distance = 52
            isUseExpand = true
        }

        override val behaviour: ScriptRunnable
            get() = this@GrandmaYogaScript
    }

    override fun onStart() {
        playAnimation("yoga/start")
    }

    private open inner class PoseTransition(private val nextPose: String) : ScriptArenaActor("idle") {
        override fun onStart() {
            // For the same pose, the transition ends at once and currentPose stays unchanged.
            if (currentPose == nextPose) {
                enqueueEnd()
                return
            }
            // Moving between stand and lie passes through sitting: stand to lie plays sit/start
            // then lie/start, and lie to stand plays lie/end then sit/end.
            if (currentPose == "stand") {
                if (nextPose == "sit" || nextPose == "lie") {
                    playAnimation("yoga/sit/start")
                }
                if (nextPose == "lie") {
                    playAnimation("yoga/lie/start")
                }
            } else if (currentPose == "sit") {
                if (nextPose == "stand") {
                    playAnimation("yoga/sit/end")
                } else if (nextPose == "lie") {
                    playAnimation("yoga/lie/start")
                }
            } else if (currentPose == "lie") {
                if (nextPose == "stand" || nextPose == "sit") {
                    playAnimation("yoga/lie/end")
                }
                if (nextPose == "stand") {
                    playAnimation("yoga/sit/end")
                }
            }
            // The pose is updated by a callback queued after the transition animations.
            enqueueCallback {
                currentPose = nextPose
            }
            enqueueStop()
        }
    }

    private fun buildPosePath(pose: String, index: Int, name: String): String {
        // For example, ("stand", 2, "idle") gives "yoga/stand/pose_2/idle".
        return "yoga/" + pose + "/pose_" + index + "/" + name
    }

    private abstract inner class PoseBase(private val poseName: String, private val poseIndex: Int) : DogActivity() {

        protected fun playPoseAnim(name: String) {
            playAnimation(buildPosePath(poseName, poseIndex, name))
        }
    }

    /**
     * Plays the start, idle and end clips of its pose folder; subclasses only set weight and
     * priority.
     */
    private abstract inner class TimedPose(pose: String, index: Int) : PoseBase(pose, index) {
        override fun onPrepare() {
            playPoseAnim("end")
        }

        override fun onThink() {
            playPoseAnim("idle")
        }

        override fun onStart() {
            playPoseAnim("start")
        }
    }

    private inner class StandBasicPose : PoseBase("stand", 1) {
        init {
            weight = 0.2f
            priority = 2
        }

        override fun onPrepare() {
            playPoseAnim("end")
        }

        override fun onThink() {
            // The idle clip name gets a random direction's name appended.
            val direction = DirectionUtil.randomDirection()
            playPoseAnim("idle_" + DirectionUtil.nameOf(direction))
        }

        override fun onStart() {
            playPoseAnim("start")
        }
    }

    private inner class StandMediumPose : TimedPose("stand", 2) {
        init {
            weight = 0.8f
            priority = 2
        }
    }

    private inner class StandStrongPose : TimedPose("stand", 3) {
        init {
            weight = 0.9f
            priority = 1
        }
    }

    private inner class StandDeepPose : TimedPose("stand", 4) {
        init {
            weight = 0.9f
            priority = 1
        }
    }

    private inner class SitBasicPose : PoseBase("sit", 2) {
        init {
            weight = 0.5f
            priority = 1
        }

        override fun onPrepare() {
            playPoseAnim("end")
        }

        override fun onThink() {
            playPoseAnim("idle")
            // Half the time, the idle is followed by the fatality start, idle and end clips.
            if (Random.nextFloat() < 0.5f) {
                playPoseAnim("fatality/start")
                playPoseAnim("fatality/idle")
                playPoseAnim("fatality/end")
            }
        }

        override fun onStart() {
            playPoseAnim("start")
        }
    }

    private inner class SitLightPose : TimedPose("sit", 1) {
        init {
            weight = 0.7f
            priority = 1
        }
    }

    private open inner class LyingPose : DogActivity() {
        override fun onThink() {
            playAnimation("yoga/lie/idle")
        }

        override fun onStart() {
            weight = 0.5f
            priority = 2
        }
    }
}
