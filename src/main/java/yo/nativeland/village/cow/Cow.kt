package yo.nativeland.village.cow

import rs.core.util.StringUtil
import yo.lib.mp.gl.landscape.arena.ActivityResult
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.EmptyCommand
import yo.lib.mp.gl.landscape.parts.skeleton.FloatValues
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.cattle.CattleBase

class Cow(arena: ArenaActorState) : CattleBase(arena) {
    private var walkFlag = false
    private var runFlag = false
    private val tailTracks = TAIL_TRACKS

    /**
     * tailTracks, the graze tracks and the sound arrays are built once in the companion and shared
     * by every Cow.
     */
    init {
        name = "cow"
        setAssetsPath("cow")
        defaultSkinName = "cow"
        skinNames = arrayOf("cow.skel")
        idleAnimation = "walk/default"
        setDefaultSkin("black")
        setFlipState(2)
        scale = 0.124999985F
        showPivots = true
        strideLength = 60F
        grazeController.setEatTracks(HEAD_GRAZE_TRACKS)
        grazeController.setEatUpTracks(HEAD_EAT_UP_TRACKS)
    }

    override val isAngry: Boolean
        get() = runFlag

    override val isRunEnabled: Boolean
        get() = walkFlag

    val headY: Float
        get() {
            val position = spotMap.getSpot(2).position
            // The first value of spot 2's position, shifted by 100.
            return position.values[0] - 100F
        }
    private var colorIndex = 0
    fun setupTail() {
        loadAsync { runTailScript(this, it) }
    }

    override fun isActivityAllowed(request: String): Boolean {
        // Only an ACCEPT result allows the activity. A script that is not a ScriptArenaActor
        // yields null here, so the answer is false.
        return (script as? ScriptArenaActor)?.resolveActivity(request) == ActivityResult.ACCEPT
    }

    override fun onInitialized() {
        setSkin("black")
        spineObject2.setSlotColor4("shadow", lightModel.shadowColor)
        // The "snd" events added here are the ones MooCommand listens for. They are placed at 25
        // and 60 and are added only when the cow is not turning.
        if (!isTurning) {
            spineObject2.stateData.let {
                it.addEvent("idle/moo_1", 25, "snd")
                it.addEvent("idle/moo_2_big", 60, "snd")
            }
        }
        walkSettings.apply {
            setEnabled(true)
            // Step lengths and offsets are multiplied by pixelScale so they follow the drawn size
            // of the cow.
            setStepLengths(FloatValues(79.8F * pixelScale, 153F * pixelScale))
            setStepOffsets(FloatValues(185F * pixelScale))
        }
    }

    /**
     * Grazing is switched off whenever an activity finishes.
     */
    override fun onFinishActivity() {
        setGrazeEnabled(false)
    }

    /**
     * Cows have no pose animations, so every pose gives a command that does nothing.
     */
    override fun createPoseCommand(pose: AnimalPose): ArenaCommand {
        return EmptyCommand()
    }

    override fun onTapAction() {
        // The skin starts as "black" at index 0. Taps then cycle through brown, red, black and
        // repeat.
        colorIndex++
        setSkin(COLORS[colorIndex % COLORS.size])
    }

    override fun tailTrackNames(): Array<String> {
        return tailTracks
    }

    /** The x where the cow last stood still (milking brings it back there). */
    private var lastX = 0F

    fun getLastX(): Float = lastX

    /** True while the cow's script is its ice-skating activity. */
    fun isSkating(): Boolean = script is CowIceSkating

    /** True when the cow stands on the ground (not skating, not lifted by the UFO). */
    fun isOnSurface(): Boolean = !isSkating() && worldY == 0F

    /** Stops walking: the cow stays where it is, and that spot becomes its last x. */
    fun stopWalk() {
        lastX = worldX
        walking = false
    }

    fun isRunning(): Boolean = walking

    /** CowWander's name for stopWalk. */
    fun stop() = stopWalk()

    /** The scenes' name for stopWalk. */
    fun stopWalking() = stopWalk()

    private var walking = false

    /** Plays the standing idle (the cow's idle animation) on the main track. */
    fun playIdle() {
        lastX = worldX
        resetAnimations()
    }

    /** The leg (1 or 2) that leads a walk starting toward [direction]: the one on the far side. */
    fun getLeadingLeg(direction: Int): Int = if (direction == this.direction) 1 else 2

    /** Takes one walk step: the step's x shift is done by the caller. */
    fun enqueueWalkStep() {
        walking = true
    }

    companion object {
        /**
         * The loaded actor is not used. The cow gets a fresh CowWander that resumes idling.
         */
        private fun runTailScript(cow: Cow, actor: SpineActor) {
            val wander = CowWander()
            wander.resumeIdle()
            cow.runScript(wander)
        }

        private val COLORS = arrayOf("black", "brown", "red")

        private val MOO_SOUNDS = arrayOf("moo-01", "moo-03", "moo-04")
        private const val MOO_SOUND_ALT = "moo-02"
        private val TAIL_TRACKS = StringUtil.numberedNames("tracks/tail_", 8, 1)
        private val HEAD_GRAZE_TRACKS = StringUtil.numberedNames("graze/tracks/head/eat_", 4, 1)
        private val HEAD_EAT_UP_TRACKS = StringUtil.numberedNames("graze/tracks/head/eat_up_", 5, 1)

        val grazeTracks: Array<String>
            get() = HEAD_GRAZE_TRACKS

        val mooSounds: Array<String>
            get() = MOO_SOUNDS

        val mooSound: String
            get() = MOO_SOUND_ALT

        /** The cow's animations; the first is its standing walk pose (the idle animation). */
        val ALL_METHODS: Array<String> = arrayOf("walk/default", "idle/moo_1", "idle/moo_2_big", "graze/walk")
    }
}
