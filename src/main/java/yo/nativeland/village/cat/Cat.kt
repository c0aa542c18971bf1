package yo.nativeland.village.cat

import kotlin.math.pow
import rs.core.event.ObservableValue
import rs.core.p
import rs.core.util.StringArrayUtil
import yo.lib.mp.gl.landscape.arena.ActivityResult
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.arena.ArenaLevel.LevelId
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.walk.WalkSet
import yo.lib.mp.gl.landscape.arena.walk.WalkTransition
import yo.lib.mp.gl.landscape.parts.skeleton.BoneOffset
import yo.nativeland.village.animal.Animal
import yo.nativeland.village.animal.AnimalPose

/**
 * The fish is a separate actor owned here and disposed with the cat.
 */
class Cat(arena: ArenaActorState) : Animal(arena) {
    val fish: Fish = Fish(arena)
    var startTime = 0L

    var lastMoveTime = 0L
    var lastFishStealTime = 0L

    init {
        name = "cat"
        setAssetFolder("cat")
        setSkinName("cat")
        setSkinNames(arrayOf("cat.skel"))
        setIdleAnimation("walk/default")
        setDefaultSkin("orange")
        setFlipState(2)
        setScale(0.32812497f)
        setShowPivots(true)
        setStrideLength(60f)
        val b = WalkSet()
        b.setAnimation("run")
        b.setSpeed(6.7f)
        b.setStartOffset(BoneOffset(19.26f*pixelScale))
        b.setEndOffset(BoneOffset(203.7f*pixelScale))
        b.setMirrored(false)
        setRunWalkSet(b)

        // Keys are (from, to) gait pairs; each value names the clip played between the two gaits.
        setTurnMap(mapOf(
            Pair("run", "walk") to WalkTransition(388.07f*pixelScale, "run/to_walk"),
            Pair("walk", "run") to WalkTransition(106.3f*pixelScale, "run/from_walk")
        ))
        setRunSpeed(400f)
        setSpineEnabled(true)
    }

    /**
     * Speed during blended clips, with dt as clip progress. The 0.3 and 0.75 cut-offs must match
     * those in getAnimationDelay.
     */
    override fun getAnimationSpeed(name: String, dt: Float): Float {
        // Track clips add no movement.
        if (name.contains("walk/tracks")) return 0f
        val walkSpeed = getWalkSpeed()*getSpeedScale()
        when (name) {
            "run/stop" -> return if (dt < 0.3f) getRunSpeed() else 0f
            "run/to_walk" -> {
                // Speed eases from run to walk by the cube root of a smoothstep. At dt=0.5 the
                // smoothstep is 0.5 and its cube root about 0.794, so speed = run + (walk - run) *
                // 0.794.
                return getRunSpeed()+(walkSpeed-getRunSpeed())*(dt*dt*(3f-2f*dt)).pow(1f/3f)
            }

            "idle/turn_back_and_back" -> return if (dt > 0.8f) walkSpeed else 0f
            "idle/shakes_off" -> return if (dt > 0.75f) walkSpeed else 0f
            "walk/start" -> return dt.pow(0.5f)*(walkSpeed-0f)+0f
            "walk/stop" -> return if (dt < 0.75f) walkSpeed else 0f
        }
        return super.getAnimationSpeed(name, dt)
    }

    /**
     * Only a ScriptArenaActor script can accept; any other script, or none, refuses.
     */
    override fun isActivityAllowed(request: String): Boolean {
        val script = getScript()
        if (script is ScriptArenaActor) {
            return script.resolveActivity(request) == ActivityResult.ACCEPT
        }
        return false
    }

    override fun onInitialized() {
        setSkin("orange")
        val b = getWalkSet()
        b.setMirrored(true)
        b.setStartOffset(BoneOffset(22.2f*pixelScale, 24.3f*pixelScale))
        b.setEndOffset(BoneOffset(37.1f*pixelScale))
    }

    override fun doDispose() {
        fish.dispose()
        p("Cat.doDispose(), isDisposed=$isDisposed, script=${getScript()}")
    }

    override fun createPoseCommand(pose: AnimalPose): ArenaCommand {
        return ChangePoseCommand(pose)
    }

    /**
     * Missing clips fall back from "stop" to "end_left" to "end_right". The cut-offs 0.75 and 0.3
     * mirror getBlendedValue.
     */
    override fun getAnimationDelay(animName: String): Float {
        if (animName == "walk/stop") {
            val name = if (!skeleton.state.hasAnimation(animName)) "walk/end_left" else animName
            return calcAnimationDistance(if (!skeleton.state.hasAnimation(name)) "walk/end_right" else name, getWalkSpeed()*getSpeedScale(), 0.75f)
        }
        if (animName == "run/stop") {
            val name = if (!skeleton.state.hasAnimation(animName)) "run/end_left" else animName
            return calcAnimationDistance(if (!skeleton.state.hasAnimation(name)) "run/end_right" else name, getRunSpeed(), 0.3f)
        }
        return super.getAnimationDelay(animName)
    }

    override fun onTapAction() {
        landscape.context.reportTap("animal")
    }

    companion object {
        private val sitIdleAnimations = StringArrayUtil.createNumbered("sit/idle_", 5, 1)
        private const val TRACKS_PATH = "sit/tracks"
        private val headTrackPath = TRACKS_PATH + "/head"
        private val tailTrackPath = TRACKS_PATH + "/tail"
        private val lieIdleAnimations = StringArrayUtil.createNumbered("lie/rest/idle_", 4, 1)

        fun getSitIdleAnimations(): Array<String> {
            return sitIdleAnimations
        }

        fun getLieIdleAnimations(): Array<String> {
            return lieIdleAnimations
        }

        /** The names the lie and sit activities use for the idle lists. */
        val LIE_MOTIONS: Array<String> get() = getLieIdleAnimations()
        val SIT_WAIT_MOTIONS: Array<String> get() = getSitIdleAnimations()

        /** The roof scene's failed scratch: the slip, the hanging idle, the fall. */
        val SCRATCH_ROOF_FAIL = arrayOf("scene/on_roof/fail", "scene/on_roof/fail_idle", "scene/on_roof/fall")
    }

    /**
     * The script starts only once the cat's assets are loaded.
     */
    fun playRestScript() {
        runWhenLoaded {
            val script = CatWanderScript()
            script.setRestMode()
            runScript(script)
        }
    }

    /** The village's name for the cat's daily life. */
    fun runFreeLife() = playRestScript()

    /** Activities (KnittingInteraction's animFolder): joined as the going activity, then entered. */
    fun hasAnimFolder(folder: String): Boolean = isActivityPending(folder)

    /**
     * Asks the cat to join [folder]: a running script of the cat takes it (and sets the activity
     * itself) or refuses (the scene asks again on its next update); a cat with no script to ask
     * and no activity is sent to it.
     */
    fun joinAnimFolder(folder: String) {
        val s = script as? ScriptArenaActor
        if (s != null && s.isRunning) {
            s.resolveActivity(folder)
        } else if (activity == null && goingActivity == null) {
            goingActivity = folder
        }
    }

    fun currentAnimFolder(): String? = activity

    init {
        // A walk starts at the stride speed until the walk set says otherwise (Animal leaves it NaN
        // until the first move, after the walk has taken its speed).
        walkSpeed = strideLength
    }

    /** When the cat last drank milk and last sat by grandma on the bench. */
    val memory = CatMemory()

    /** When grandma last petted the cat (the end of its last bench visit). */
    var lastPetTime: Long
        get() = memory.getLastBenchTime()
        set(value) = memory.setLastBenchTime(value)

    private val abductedFlag = ObservableValue(false)

    /** Set while the UFO takes the cat away (CatAbduction, from its start to its end); reset clears it too. */
    fun getAbductedFlag(): ObservableValue<Boolean> = abductedFlag

    fun setAbducted(value: Boolean) {
        abductedFlag.value = value
    }

    override fun reset() {
        super.reset()
        abductedFlag.value = false
    }

    /** When the cat has gone out of the view, the running cat script may keep it (CatWanderScript walks it around). */
    override fun exited() {
        val s = script as? CatScript
        if (s != null && s.isRunning && (!isVisible || !isInView()) && s.handleExit()) return
        super.exited()
    }

    /** The level the cat stands on now. */
    fun resolveLevelId(): LevelId = levelId

    /** The cat script running now, if any. */
    val arenaScript: CatScript?
        get() = script as? CatScript

    /** The cat (the second one, after a fight) can come back into the village: it is still in the arena. */
    fun canReturn(): Boolean = !isDisposed && isInArena()

    /** Whether the UFO may chase the cat when its visit ends (false until a scene allows it). */
    val chaseAllowed = ObservableValue(false)

    /** Outside control of the cat: on while something outside steers it; the off-listeners hear its end. */
    class Control {
        private val onListeners = ArrayList<(Boolean) -> Unit>()
        private val offListeners = ArrayList<(Boolean) -> Unit>()

        var value = false
            set(v) {
                if (field == v) return
                field = v
                (if (v) onListeners else offListeners).toList().forEach { it(v) }
            }

        fun addOnListener(l: (Boolean) -> Unit) {
            onListeners.add(l)
        }

        fun addOffListener(l: (Boolean) -> Unit) {
            offListeners.add(l)
        }

        fun removeOnListener(l: (Boolean) -> Unit) {
            onListeners.remove(l)
        }

        fun removeOffListener(l: (Boolean) -> Unit) {
            offListeners.remove(l)
        }
    }

    val control = Control()

    /** Ends what the cat does under control: its script stops and the control is off. */
    fun stopAll() {
        script?.let { if (it.isRunning) it.cancel() }
        control.value = false
    }
}
