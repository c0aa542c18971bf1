package yo.nativeland.village.dog

import kotlin.math.exp
import kotlin.math.min
import kotlin.random.Random
import rs.lib.mp.sound.SoundHandle
import yo.lib.mp.gl.landscape.arena.SoundCommand
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.nativeland.village.VillageLandscape
import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ActivityResult
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import rs.core.random.RandomUtil
import yo.nativeland.village.VillageArena
import yo.nativeland.village.animal.GoTargetAnimalScript
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.animal.AnimalScript

abstract class DogActorBase @JvmOverloads constructor(id: String = "dog"): AnimalScript(id) {
    private var transitionTimeLeft = 0f
    private var transitionStartZ = 0f
    private var velocity = Vector2(0f)

    init {
        animationSettings.speed = 2f
    }

    override fun updateTransition(dt: Long) {
        super.updateTransition(dt)

        // Converts milliseconds to seconds, capped at 0.1 s so a long frame cannot jump. For
        // example, 250 ms gives 0.1.
        val dt2 = min(dt * 0.001f, 0.1f)
        // A local copy, so the check uses the time left at the start of this frame, before it is
        // decremented.
        val transitionTimeLeft = transitionTimeLeft
        if (transitionTimeLeft > 0) {
            this.transitionTimeLeft -= dt2
            // Exponentially ease worldZ towards transitionStartZ
            actor.worldZ = transitionStartZ + (actor.worldZ - transitionStartZ) * exp(-dt2 * 3f)
        }
    }

    /**
     * Dogs never walk between levels.
     */
    override fun canWalkBetween(from: ArenaLevel.LevelId, to: ArenaLevel.LevelId): Boolean = false

    val dog: Dog
        get() = actor as Dog

    fun dog(): Dog = dog

    /** Runs [callback] when the script finishes (the village's name: setOnFinish). */
    fun onFinish(callback: () -> Unit) = setOnFinishCallback { callback() }
    fun setOnFinish(callback: () -> Unit) = onFinish(callback)

    /** Queues [script] and runs [then] when it is done. */
    fun addThen(script: ScriptRunnable, then: () -> Unit) = add(script) { then() }

    // --- the dog scripts' hooks, one per role ---
    private var hooksStarted = false

    /** Start, once the script runs: [subscribe], [onBegin], [doEnter], [onActivate], [onStarted]. */
    override fun start() {
        super.start()
        if (hooksStarted || !isRunning()) return
        hooksStarted = true
        subscribe()
        onBegin()
        doEnter()
        onActivate()
        onStarted()
    }

    /** Event listeners: added at start, removed at the end. */
    protected open fun subscribe() {}
    protected open fun unsubscribe() {}
    protected open fun onBegin() {}
    protected open fun doEnter(): Boolean = false
    protected open fun onActivate() {}
    protected open fun onStarted() {}

    /** Think, whenever the command queue runs dry. */
    override fun onThink() {
        doNext()
    }

    protected open fun doNext() {}

    /** End. */
    override fun doFinish() {
        super.doFinish()
        unsubscribe()
        onFinish()
    }

    protected open fun onFinish() {}

    /** Activity requests (ScriptArenaActor.resolveActivity). */
    override fun checkActivity(activityId: String): ActivityResult = doActivityRequest(activityId)

    protected open fun doActivityRequest(activityId: String): ActivityResult = ActivityResult.PASS

    // --- the dog scripts' names for the queue ---
    fun runScript(script: ScriptRunnable) = add(script)
    fun runCommand(cmd: ArenaCommand) = add(cmd)
    fun startAnimation(name: String) = addPlay(name)

    /** Sets the dog's pose at once (no pose-change animation). */
    fun setAnimationState(pose: AnimalPose) = dog.setPose(pose)
    fun startScript(script: ScriptRunnable, then: (ScriptRunnable) -> Unit) = add(script) { then(script) }

    /** Cancels the current command (the walk or action under way). */
    fun cancelCurrent() = commandProcessor.cancelCurrent()

    fun finishActivity() = dog.finishActivity()

    fun actor(): Dog = dog
    fun subject(): Dog = dog
    fun arenaActor(): Dog = dog
    fun actorDirection(): Int = dog.direction
    fun currentSpot(): ArenaLevel.LevelId = dog.currentLevelId
    fun village(): DogVillage = DogVillage(villageArena)

    /** The script drives [dog] (a DogScript built for it). */
    fun attachTo(dog: Dog) {
        actor = dog
    }

    /** Puts the dog at navigation node [node] (+ dx, dy), standing. */
    @JvmOverloads
    fun placeActor(node: Int, dx: Float = 0f, dy: Float = 0f) = spawn(node, dx, dy)

    /** Turns the dog to [direction] (1 left, 2 right). */
    fun setDirection(direction: Int) = setActorDirection(direction)

    fun getVillageMap() = villageArena.getVillageMap()

    /** Queues a play of [name] (addPlay under the Java scripts' name). */
    @JvmOverloads
    fun addPlayAnimation(name: String, z: Boolean = false, z2: Boolean = false) = addPlay(name, z, z2)

    /** The pose the dog keeps while it turns (a sitting dog turns sitting). */
    var turnPose = AnimalPose.STAND
        private set

    fun setTurnMode(pose: AnimalPose) {
        turnPose = pose
    }

    /** Puts the dog into the arena. */
    fun addActor() = dog.addActor()

    /** Whether the dog leaves the arena when the script ends (DogScript keeps it for reappear()). */
    var isRemoveActorOnFinish = true

    /** Whether tryExit starts the stop first (ScriptArenaActor.setNeedsUpdate). */
    protected var needsUpdate: Boolean = true
        @JvmName("assignNeedsUpdate") set(value) {
            field = value
            setNeedsUpdate(value)
        }

    /** The script's flags (set by the scene that runs it). */
    @get:JvmName("flagsValue")
    protected val flags: Int
        get() = getFlags()

    private val soundCommand = SoundCommand()

    /** The sounds a dog scene asks for (howls add their bark here). */
    fun getSoundCommand(): SoundCommand = soundCommand

    @JvmName("landscapeContextOf")
    fun getLandscapeContext(): LandscapeContext = landscapeContext

    fun getLandscape(): VillageLandscape = villageArena.getLandscape()

    fun context(): LandscapeContext = renderContext.context

    fun isDebug(): Boolean = debug || arenaActor.isDebug

    /** The dog's places on the levels. */
    fun level(): DogLevel = DogLevel(dog)

    /** The area a wander walk stays in: the one the dog is in. */
    fun targetArea(): DogLevel.Area = level().currentArea()

    /** A wander step ends in a stay (an idle spot) a quarter of the time, when the dog carries nothing. */
    fun shouldStay(): Boolean = dog.itemType() == Dog.Type.NONE && Random.nextFloat() < 0.25f

    /** The dog scenes' sounds, played through the arena's sound manager. */
    inner class DogSoundPlayer {
        fun playSoundName(name: String, volume: Float = 1f) {
            villageArena.playSound(name, volume = volume)
        }

        fun playSoundOnce(name: String, volume: Float = 1f) = playSoundName(name, volume)

        fun playSound(sound: SoundHandle) = sound.play()
    }

    fun getSoundPlayer(): DogSoundPlayer = DogSoundPlayer()

    /** A random x in the dog's walk range. */
    fun targetX(): Float = RandomUtil.randomInRange(dog.walkRange())

    /**
     * Walks to [spot] (a random point of the dog's walk range on that level), then runs [then];
     * [walkTo] arrives facing [direction].
     */
    fun goTo(spot: ArenaLevel.LevelId, then: () -> Unit) = startScript(GoTargetAnimalScript(ArenaObstacle(targetX(), spot))) { then() }

    fun walkTo(spot: ArenaLevel.LevelId, direction: Int, then: () -> Unit) {
        val target = ArenaObstacle(targetX(), spot)
        target.direction = direction
        startScript(GoTargetAnimalScript(target)) { then() }
    }

    fun walkToLocation(spot: ArenaLevel.LevelId) = runScript(GoTargetAnimalScript(ArenaObstacle(targetX(), spot)))

    /**
     * The first matching rule wins, so specific pairs must stay above the broader prefix rules
     * below them.
     */
    override fun getBlendDuration(cur: String, next: String): Float {
        if (cur.startsWith("entrance_script/")) return 0f

        if (cur == "walk/stay" && next.startsWith("walk/turn")) return 0.3f

        if (cur == "walk/default" && next.startsWith("walk/turn"))
            return 0.05f

        if (cur == "run/default" && next == "run/turn") return 0.1f

        if (cur.startsWith("idle/") && next == "walk/old/turn_walk_run_walk")
            return 0f

        if (cur == "run/start" && next == "run/default")
            return 0.2f

        if (cur == "run/default" && next == "run/end")
            return 0.25f

        if (cur == "run/end" && next == "walk/stay")
            return 0.25f
        if (cur == "run/default" && next == "walk/default")
            return 0.25f

        if (cur == "walk/default" && next.startsWith("walk/stay"))
            return 0.3f

        if (cur == "walk/stay" && next.startsWith("walk/default"))
            return 0.6f

        if (cur == "idle/tracks/head_stick_up" && next == "walk/default")
            return 0.1f

        if (cur == "jump/default_head_stick" && next == "idle/tracks/head_stick")
            return 0.2f

        if (next == "jump/default_head_stick") return 0.3f
        // Must precede the idle/ rule below, or idle/seat would get 0.3 instead of 0.5.
        if (cur == "idle/seat" && next == "jump/default") return 0.5f
        if (cur.startsWith("idle/") && next == "jump/default") return 0.3f
        if (cur.startsWith("idle/") && next == "run/start") return 0.3f
        if (cur.startsWith("idle/") && next == "walk/default") return 0.7f
        if (cur == "jump/default" && next == "run/end") return 0.2f

        if (next.startsWith("walk/tracks/")) return 0.35f
        // Must precede the idle/tracks/head_ rule, or head_stick would blend for 0.5.
        if (next.startsWith("idle/tracks/head_stick")) return 0f
        if (next.startsWith("idle/tail_") || next.startsWith("idle/tracks/head_")) return 0.5f
        return super.getBlendDuration(cur, next)
    }

    /** The dog lies down ([lie]) or gets up to stand (the petting scenes). */
    @Suppress("FunctionName")
    fun LieCommand(lie: Boolean): ArenaCommand = dog.playPose(if (lie) AnimalPose.LIE else AnimalPose.STAND)

    /** Plays [name] once (the interactions' name for [PlayAnimationCommand]). */
    @Suppress("FunctionName")
    fun PlayAnimCommand(name: String): ArenaCommand = PlayAnimationCommand(name)

    inner class PlayAnimationCommand(private val animationName: String) : ArenaCommand() {
        private val commandName = "action"

        override val name2: String get() = commandName

        override fun start() {
            // Petting animations stop the track player first.
            if (animationName == "lie/petting_grandpa" || animationName == "lie/petting_grandma"){
                this@DogActorBase.arenaTrackPlayer.stop()
            }
            world.isVisible = true
            this@DogActorBase.arenaTrackPlayer.playAnimation(0, animationName, false)
        }

        override fun update(dt: Float) {
            // Waits on track 0, the same track the animation was started on.
            simpleStateUpdateWaitTrack(0, dt)
        }
    }

    class AllowHeadCommand(private val allowed: Boolean) : ArenaCommand() {
        private val commandName = "allowHead($allowed)"
        override val name2: String get() = commandName

        override fun start() {
            (script as DogActorBase).dog.isHeadAllowed = allowed


            // Finishes inside start, so it takes no time in the queue.
            finish()
        }
    }
}
