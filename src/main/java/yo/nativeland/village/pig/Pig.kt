package yo.nativeland.village.pig

import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.walk.WalkSet
import yo.lib.mp.gl.landscape.parts.skeleton.FloatValue
import yo.nativeland.village.animal.Animal
import yo.nativeland.village.animal.AnimalPose

/**
 * Pig actor. Pose changes run through PigChangePose.
 */
class Pig(arena: ArenaActorState) : Animal(arena) {
    init {
        setName("pig")
        assetName = "pig"
        setSkinName("pig")
        setSkinNames(arrayOf("pig.skel"))
        setIdleAnimation("walk_1")
        setFlipState(2)
        scale = 0.78124994f

        setShowPivots(true)
        strideLength = 120f

        // Plain walk and run speeds are zeroed, so movement comes from the run walk set, with
        // strides of 190 to 274.5 scaled by pixelScale.
        walkSpeed = 0f
        runSpeed = 0f
        val walkSet = WalkSet()
        walkSet.setAnimationName("run")
        walkSet.setSpeed(4f)
        walkSet.setMinStride(FloatValue(190f * pixelScale))
        walkSet.setMaxStride(FloatValue(274.5f * pixelScale))
        runWalkSet = walkSet
    }

    /**
     * Restarts playback from a blank state. Tracks are cleared with no mix and the skeleton
     * returns to its setup pose, so nothing from an earlier scene remains.
     */
    override fun doReset() {
        val spineObject = spineObject2

        spineObject.setPlaying(true)
        spineObject.state.clearTracks()
        spineObject.state.setEmptyAnimations(0f)
        spineObject.skeleton.setToSetupPose()

    }

    override fun createPoseCommand(pose: AnimalPose): ArenaCommand {
        return PigChangePose(pose)
    }

    /** The pig's pose, set at once (PigChangePose, SkatesJudge). */
    var pose: AnimalPose
        @JvmName("poseValue") get() = getPose()
        @JvmName("assignPose") set(value) = setPose(value)

    /** Enters a scene: into the arena, shown. */
    fun enterScene() {
        addToArena()
        show()
    }

    /** Leaves the scene: its scene script ends, and it is reset (hidden) and out of the arena. */
    fun leaveScene() {
        finishScriptAndReset()
        removeFromParent()
    }

    /** Runs [script] once the pig is loaded (the arena loads it only for its scenes). */
    fun startScript(script: ScriptRunnable) {
        loadAsync { runScript(script) }
    }

    /** True while the pig is held by a scene (busy, or running a script). */
    fun isOccupied(): Boolean = isBusy || script != null

    /** Cancels the pig's script (after Grandpa's door scene); the actor then holds none. */
    fun resetScript() {
        script?.cancel()
    }

    companion object
}
