package yo.nativeland.village.grandpa

import kotlin.random.Random
import rs.lib.mp.script.ScriptRunnable
import rs.lib.mp.spine.SpineTrackEntry
import rs.lib.mp.math.Vector2
import rs.lib.mp.math.Vector3
import rs.lib.mp.sound.Sound
import rs.lib.mp.spine.SpineObject
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.arena.EndCommand
import yo.lib.mp.gl.landscape.arena.Interaction
import yo.lib.mp.gl.landscape.arena.ArenaSoundManager
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ArenaTrackPlayer
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.WaitCommand
import yo.lib.mp.gl.landscape.context.LandscapeMoment
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions
import yo.lib.mp.gl.landscape.arena.AnimationProvider
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.nativeland.village.DoorScene
import yo.nativeland.village.VillageArena
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.human.HumanAction
import yo.nativeland.village.interactions.BaseInteraction
import yo.nativeland.village.map.VillageLevel
import yo.nativeland.village.human.HumanActor
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor

/**
 * The base of grandpa's scenes. A scene walks grandpa to its place, plays its animations and
 * ends. The scenes name their hooks in several ways; the base calls each name in its role:
 * - availability: [isAvailable] (HumanAction) is [isWinter], [isSeasonAllowed], [isReady] and
 *   [isAvailableInWinter] together;
 * - start, once the script runs: [doCreate], [initScene], [doInit], [doAttach], [onEnterScript],
 *   [registerListeners], [onActivated], [onActivate], [updateSkin];
 * - think, whenever the command queue runs dry ([onThink], ScriptArenaActor): [updateScene],
 *   [chooseNextAction], [selectNextAction], [doThinking2], [updateSkating], [updateScript]; a
 *   scene that queues nothing more ends;
 * - every tick: [onUpdate], [updatePartner], [onTick];
 * - end, once: [onExit], [onCleanup], [onFinish], [doDispose], [doDetach] (and ScriptRunnable's
 *   onStop, onDispose).
 * Animation hooks: the blend is [getTransitionTime] / [getMixDuration] (ScriptArenaActor's
 * getBlendDuration), the body-rotation track with a base animation is [getRotationTrack] /
 * [getRotationAnim] / [mapAnimation] / [getRotationAnimation], unless the animation is blocked
 * ([isBaseAnimBlocked] and its other names); a walk may be replaced ([getWalkAnimation] /
 * [getAnimationName]).
 */
abstract class GrandpaBaseScene(id: String) : HumanAction(id) {
    @get:JvmName("grandpaValue")
    val grandpa: Grandpa
        get() = arenaActor as Grandpa

    /** The village arena the scene plays in. */
    fun village(): VillageArena = actorState as VillageArena

    /** Whether it is day (6:00 to 21:00 local time). */
    val isDay: Boolean
        get() = moment.localHour in 6..20

    /** How hot it is: 0 at 20 degrees or colder (or unknown) up to 1 at 35 degrees and hotter. */
    val heat: Float
        get() {
            val t = weather.temperature
            return if (t.isNaN()) 0f else ((t - 20f) / 15f).coerceIn(0f, 1f)
        }

    /** The track player of the scene: plays the rotation track with each base animation. */
    override val arenaTrackPlayer: ArenaTrackPlayer by lazy { SceneTrackPlayer(this) }

    private var started = false

    /** The start hooks run once, when the script has been launched (after doStart and onInit). */
    override fun start() {
        super.start()
        if (started || !isRunning) return
        started = true
        doCreate()
        initScene()
        doInit()
        doAttach()
        onEnterScript()
        registerListeners()
        onActivate()
        updateSkin()
    }

    // --- availability ------------------------------------------------------------------------------
    override val isAvailable: Boolean
        get() = isWinter() && isSeasonAllowed() && isReady() && isAvailableInWinter()

    open fun isWinter(): Boolean = true
    open fun isSeasonAllowed(): Boolean = true
    open fun isReady(): Boolean = true
    open fun isAvailableInWinter(): Boolean = true

    // --- start ---------------------------------------------------------------------------------------
    protected open fun doCreate() {}
    protected open fun initScene() {}
    protected open fun doInit() {}
    protected open fun doAttach() {}
    protected open fun onEnterScript() {}
    protected open fun registerListeners() {}
    protected open fun onActivate() {}
    protected open fun updateSkin() {}

    // --- think ---------------------------------------------------------------------------------------
    override fun onThink() {
        updateScene()
        chooseNextAction()
        selectNextAction()
        doThinking2()
        updateSkating()
        updateScript()
    }

    protected open fun updateScene() {}
    protected open fun chooseNextAction() {}
    protected open fun selectNextAction() {}
    protected open fun doThinking2() {}
    protected open fun updateSkating() {}
    protected open fun updateScript() {}

    // --- every tick -----------------------------------------------------------------------------------
    /** Milliseconds from one [onTick] to the next; a scene sets it in onTick (0: every tick). */
    protected var delay = 0L
    private var sinceTick = 0L

    override fun onTick(dt: Long) {
        super.onTick(dt)
        if (!isRunning) return
        onUpdate(dt)
        updatePartner(dt)
        sinceTick += dt
        if (sinceTick >= delay) {
            sinceTick = 0L
            onTick()
        }
    }

    /** Milliseconds to the next [onTick]. */
    protected fun timeToTick(): Long = maxOf(delay - sinceTick, 1L)

    protected open fun onUpdate(delta: Long) {}
    protected open fun updatePartner(dt: Long) {}
    protected open fun onTick() {}

    // --- end ---------------------------------------------------------------------------------------
    override fun doFinish() {
        super.doFinish()
        // A scene's speed curve (the mowing, the skiing) is its own: grandpa walks without it after.
        arenaActor.speedCurve = null
        onFinishCallback?.invoke()
        onExit()
        onCleanup()
        onFinish()
        doDetach()
    }

    protected open fun onExit() {}
    protected open fun onCleanup() {}
    protected open fun onFinish() {}
    protected open fun doDetach() {}

    // --- other hooks ---------------------------------------------------------------------------------
    override fun onCommandFinished(c: ArenaCommand) {
        super.onCommandFinished(c)
        // Grandpa has gone into the house (the door scene) and only no-op steps followed it.
        if (c is Grandpa.OpenDoorBehavior) wentHome = true
        else if (c !is yo.lib.mp.gl.landscape.arena.command.EmptyCommand && c !is yo.nativeland.village.commands.ClearCommand) wentHome = false
        onCommandFinish(c)
    }

    private var wentHome = false

    /** A scene whose grandpa has gone into the house and that has nothing more queued is over. */
    override fun shouldSkipThink(): Boolean {
        if (wentHome) {
            enqueueStop()
            return true
        }
        return super.shouldSkipThink()
    }

    protected open fun onCommandFinish(v: ArenaCommand) {}

    /** The landscape started or stopped playing. */
    open fun onPlayChange(isPlaying: Boolean) {}

    /** A factor on the scene's movement. */
    open fun getSpeedFactor(): Float = 1f

    /** The scene's walk speed. */
    open fun getWalkSpeed(): Float = getSpeed()

    /** The obstacle that starts the scene, under the names the scenes give it. */
    open fun getArena(): ArenaObstacle? = null
    open fun getObstacle(): ArenaObstacle? = null

    override fun getOwner(): ArenaObstacle? = getArena() ?: getObstacle() ?: super.getOwner()

    // --- animation -----------------------------------------------------------------------------------
    override fun getBlendDuration(cur: String, next: String): Float = getTransitionTime(cur, next)

    override fun getTransitionTime(cur: String, next: String): Float = getMixDuration(cur, next)

    open fun getMixDuration(cur: String, next: String): Float = super.getBlendDuration(cur, next)

    /**
     * The rotation animation played on track 1 together with the base animation [walkAnim] on
     * track 0 ([loop]: the base animation loops); null (or "") plays none. The other names are the
     * same hook.
     */
    override fun getRotationTrack(walkAnim: String, loop: Boolean): String? = null
    open fun getRotationAnim(walkAnim: String, randomize: Boolean): String? = null
    open fun mapAnimation(walkAnim: String, playForward: Boolean): String? = null
    open fun getRotationAnimation(walkAnim: String, isStanding: Boolean): String = ""

    /**
     * The walk animation the scene plays instead of the actor's own walk ([direction]: the walk
     * angle in degrees, [randomize]: a looping walk); "" keeps the actor's. [getAnimationName] is
     * the same hook.
     */
    open fun getWalkAnimation(direction: Float, randomize: Boolean): String = ""
    open fun getAnimationName(direction: Float, isForward: Boolean): String = ""

    /** The scene's own pair of grandpa's and the door's home animations for [direction]; null for none. */
    open fun getExitAnimation(direction: Int): Pair<String, String>? = null

    /** True when [baseAnim] plays without a rotation track; the other names are the same filter. */
    open fun isBaseAnimBlocked(baseAnim: String): Boolean = false
    open fun shouldSkipAnimation(baseAnim: String): Boolean = false
    open fun shouldSkipBaseAnim(baseAnim: String): Boolean = false
    open fun isBlockedAnim(baseAnim: String): Boolean = false
    open fun acceptsBaseAnimation(baseAnim: String): Boolean = true
    open fun isWalkOrIdleAnim(baseAnim: String): Boolean = true
    open fun isTurnAllowed(baseAnim: String): Boolean = true

    open fun isBaseAnimAllowed(baseAnim: String): Boolean = true
    open fun canPlayExtra(baseAnim: String): Boolean = true

    private fun isBlocked(baseAnim: String): Boolean =
        isBaseAnimBlocked(baseAnim) || shouldSkipAnimation(baseAnim) || shouldSkipBaseAnim(baseAnim) ||
            isBlockedAnim(baseAnim) || !acceptsBaseAnimation(baseAnim) || !isWalkOrIdleAnim(baseAnim) ||
            !isTurnAllowed(baseAnim) || !isBaseAnimAllowed(baseAnim) || !canPlayExtra(baseAnim)

    /** The scene's flags as the interactions read them. */
    val stateFlags: UInt
        get() = getFlags().toUInt()

    /** Runs [cmd] first, before what is queued. */
    fun startCommand(cmd: ArenaCommand) = insertCommand(cmd)
    fun startCommand(script: rs.lib.mp.script.ScriptRunnable) {
        if (script is yo.lib.mp.gl.landscape.arena.ScriptArenaActor) script.actor = actor
        insertCommand(yo.lib.mp.gl.landscape.arena.command.ScriptCommand(script))
    }

    /** The other human of a pair scene (grandma for grandpa), and grandpa himself. */
    val partnerHuman: HumanActor get() = village().grandma
    val partnerActor: HumanActor get() = partnerHuman
    val grandpaHuman: HumanActor get() = grandpa

    private fun rotationFor(walkAnim: String, loop: Boolean): String? =
        getRotationTrack(walkAnim, loop) ?: getRotationAnim(walkAnim, loop) ?: mapAnimation(walkAnim, loop)
            ?: getRotationAnimation(walkAnim, loop).takeIf { it.isNotEmpty() }

    private fun walkFor(direction: Float, loop: Boolean): String? =
        getWalkAnimation(direction, loop).takeIf { it.isNotEmpty() }
            ?: getAnimationName(direction, loop).takeIf { it.isNotEmpty() }

    // --- the names the scenes use for the members above ---------------------------------------

    fun enqueue(cmd: ArenaCommand) = add(cmd)
    fun queueCommand(cmd: ArenaCommand) = add(cmd)
    fun addScript(cmd: ArenaCommand) = add(cmd)
    fun runCommand(cmd: ArenaCommand) = add(cmd)
    fun runScript(cmd: ArenaCommand) = add(cmd)

    /** The queued commands start by themselves; kept for the scenes that call it. */
    protected fun startCommands() = Unit
    fun getGrandpa(): Grandpa = grandpa
    fun grandpaActor(): Grandpa = grandpa
    fun getVillage(): VillageArena = village()
    fun getVillager(): HumanActor = grandpa
    fun setDirection(direction: Int) = setActorDirection(direction)
    fun enqueueAction(callback: (ScriptRunnable) -> Unit) = enqueueCallback { callback(this) }
    fun getClothingStyles() = grandpa.tools
    fun enqueueWait(ms: Long) = addWait(ms)
    fun enqueueAnim(name: String) = addPlayBlended(name)
    fun scheduleFinish() = add(EndCommand())
    fun getRunningTime(): Long = elapsedMs
    fun resetPose() = grandpa.resetSkeletonPose()
    fun moveToNode(index: Int, dx: Float, dy: Float) = spawn(index, dx, dy)
    fun getAnimator(): SpineActor = arenaActor
    val locationName: String get() = season
    @get:JvmName("seasonIdValue")
    val seasonId: String get() = season
    fun getSeasonId(): String = season
    fun getVisiblePerson(): SpineObject = spineObject
    fun getClimate(): Climate = Climate(heat)
    fun getVillageContext(): VillageState = VillageState(actorState)
    fun soundController(): SoundPlayer = SoundPlayer(actorState)
    val soundController: SoundPlayer get() = SoundPlayer(actorState)
    val moveDirection: Int get() = direction2
    val isDebug: Boolean get() = debug || arenaActor.isDebug
    val skateArena: VillageArena get() = village()
    val animals: Grandpa get() = grandpa
    val spine: SceneStage get() = SceneStage(village(), grandpa)

    /** What ends the skating: the door scene home. */
    val skateEndCommand: ArenaCommand get() = createShowCommand()

    private var directionLocked = false

    /** Kept as set: the scene's facing stays as the scene sets it. */
    fun setDirectionLocked(value: Boolean) {
        directionLocked = value
    }

    /** Grandpa shows a mood, one of his joy animations. */
    protected fun playRandomAction() = addPlayBlended(Grandpa.getJoyAnimationList().random(random))

    /** Nothing is left to clean up when a scene ends; kept for the scenes that call it. */
    protected fun cleanup() = Unit
    val stage: VillageArena get() = village()
    open val trackPlayer: ArenaTrackPlayer get() = arenaTrackPlayer
    fun stage(): VillageArena = village()
    val arena: AnimationProvider get() = animationProvider
    val dice: Dice get() = Dice(random)
    val soundPlayer: SoundPlayer get() = SoundPlayer(actorState)
    val skin: SceneSkin get() = SceneSkin(this)
    val display: ArenaActor get() = arenaActor
    val doorScene: DoorScene get() = village().doorScene
    val duration: Float get() = 1f
    val stageServices: SceneServices get() = SceneServices(actorState)
    val humanModel get() = grandpa.tools
    val character: SceneCharacter get() = SceneCharacter(grandpa)
    fun show(): ArenaCommand = createShowCommand()
    fun standUp() = add(HumanAction.StandCommand(direction2))
    fun queueSetAnim(node: Int) = placeAtPoint(node)
    fun applyFlag(flag: Int) = setFlags(getFlags() or flag)
    fun getHouse(): Grandpa = grandpa
    fun spineObject(): SpineObject = spineObject
    fun scene(): SceneView = SceneView(this)
    fun actor() = actor
    fun worldPosition(): ArenaActor = arenaActor
    fun weatherState(): SceneWeather = SceneWeather(this)
    fun levelContext(): ArenaActorState = actorState
    fun getEnvironment(): SceneEnvironment = SceneEnvironment(weather.isFine())

    /** The weather as the winter scenes judge it. */
    class SceneEnvironment(private val fine: Boolean) {
        fun isUnfavorable(): Boolean = !fine
        fun isRestricted(): Boolean = !fine
    }
    fun prepareStart() = stopMovement()
    fun addStandCommand() = add(HumanAction.StandCommand(direction2))
    fun setPivot(node: Int) = placeAtPoint(node)
    protected fun startWalkSequence() = onThink()
    fun stop3() = add(EndCommand())
    fun getContext(): SceneContext = SceneContext(this)
    fun getView(): SceneViewPort = SceneViewPort(village())
    private var startSide = 0

    /** Whether the scene may start with grandpa entering from [side]: he is not in the house. */
    fun canStartAtSide(side: Int): Boolean = !grandpa.isInside()

    fun startAtSide(side: Int) {
        startSide = side
    }

    /** Puts grandpa at [position] (x counted from the edge of the start side, if one was chosen). */
    fun setStartPosition(position: Vector2) {
        val x0 = if (startSide == 0) 0f else village().getEdge(startSide, position.y)
        arenaActor.setWorldPositionXZ(Vector2(x0 + position.x, position.y))
    }

    class SceneContext(private val scene: GrandpaBaseScene) {
        fun isBlocked(): Boolean = scene.arenaActor.isBlocked
    }

    /** A depth of the village's layout. */
    class Depth(private val z: Float) {
        fun getValue(): Float = z
    }

    /**
     * The depths the wandering scenes keep to: the band from the ground line (bottom, nearest) to
     * 270 behind it (top), no farther than the horizon (max z); a lost actor is put back mid-band.
     */
    class SceneBounds(private val arena: VillageArena) {
        fun getTop(): Depth = Depth(arena.layout.groundLine().value() + 270f)
        fun getBottom(): Depth = Depth(arena.layout.groundLine().value())
        fun getMaxZ(): Depth = Depth(arena.layout.horizon().value())
        fun getResetZ(): Depth = Depth(arena.layout.groundLine().value() + 135f)
    }

    /** The landscape view as the scenes reach it. */
    class SceneViewPort(private val arena: VillageArena) {
        val parent: Any get() = yo.lib.mp.gl.landscape.core.LandscapeNest(arena.hostLandscape)
        fun getStage(): SceneViewPort? = this
        fun getThreadController(): rs.core.thread.ThreadController = arena.hostLandscape.threadController
        fun getProjector(): yo.lib.mp.gl.landscape.core.LandscapeProjector = arena.hostLandscape.projector
    }
    fun complete() = finish()
    val grandmaScript: yo.nativeland.village.grandma.Grandma get() = village().grandma
    fun scaleSource(): SpineActor = arenaActor
    private var onFinishCallback: (() -> Unit)? = null

    /** [callback] runs when the scene ends. */
    fun setOnFinish(callback: () -> Unit) {
        onFinishCallback = callback
    }
    fun createExitCommand(): ArenaCommand = createShowCommand()
    val branch: SpineActor get() = grandpa.hidePart

    /** Actors that go with the scene (kept; the village links them itself). */
    fun linkedActors(): MutableList<ArenaActor> = linked
    private val linked = ArrayList<ArenaActor>()

    private var benchTime = 0f

    /** Seconds spent on the bench so far. */
    fun advanceBenchTime(dt: Float) {
        benchTime += dt
    }

    /** The day and the sun as the scenes ask them. */
    class SceneWeather(private val scene: GrandpaBaseScene) {
        fun isDay(): Boolean = scene.isDay

        /** How strong the sun is: the heat (0 to 1). */
        fun intensity(): Float = scene.heat
    }

    /** Random rolls as the scenes make them. */
    class Dice(private val random: kotlin.random.Random) {
        fun flip(): Boolean = random.nextBoolean()
        fun rollFloat(): Float = random.nextFloat()
    }

    /** Grandpa's skin as the scenes read it: his colour state and where props are drawn. */
    class SceneSkin(private val scene: GrandpaBaseScene) {
        val colorEnabled: Boolean get() = scene.grandpa.colorEnabled
        val container get() = scene.actorState.container
        val soundManager: ArenaSoundManager get() = scene.actorState.soundManager
    }

    class SceneServices(private val arena: ArenaActorState) {
        val sounds: SceneSounds get() = SceneSounds(arena)
    }

    class SceneSounds(private val arena: ArenaActorState) {
        fun loadSound(path: String): Sound = arena.soundManager.getSound(path).also { it.load() }
    }

    /** Whether grandpa is taken up by an activity of his own. */
    class SceneCharacter(private val grandpa: Grandpa) {
        val isHumanActive: Boolean get() = grandpa.isBusy
    }

    /**
     * The scene as it reads itself. Grandpa's steps: the stand-in walk sends no step events, so the
     * step listeners are kept and never called.
     */
    class SceneView(private val scene: GrandpaBaseScene) {
        val isStopped: Boolean get() = scene.isStopped
        fun stepEvents(): StepEvents = scene.stepEvents
    }

    private val stepEvents = StepEvents()

    class StepEvents {
        private val listeners = ArrayList<(Int) -> Unit>()
        fun addStepListener(listener: (Int) -> Unit) { listeners.add(listener) }
        fun removeStepListener(listener: (Int) -> Unit) { listeners.remove(listener) }
    }
    val animTracks: SpineActor get() = arenaActor

    /** Grandpa's velocity and how it follows a target (the skiing walk). */
    val directionSet: DirectionSet by lazy { DirectionSet(this) }
    fun landscapeView(): LandscapeViewPort = LandscapeViewPort(actorState)
    fun grandpa(): Grandpa = grandpa
    fun arenaContext(): ArenaActorState = actorState
    fun isInState(state: Int): Boolean = hasFlag(state)
    fun setPosition(node: Int) = placeAtPoint(node)
    fun enterState(state: Int) = applyFlag(state)
    fun environment(): SceneEnvironment = getEnvironment()
    fun season(): String = season
    fun animationController(): ArenaTrackPlayer = arenaTrackPlayer
    fun spineState(): SpineStateView = SpineStateView(arenaActor)
    fun landscapeContext(): SceneLight = SceneLight

    /** The arena's view as the scenes reach it. */
    class LandscapeViewPort(private val arena: ArenaActorState) {
        val isDisposed: Boolean get() = arena.isDisposed
        fun soundManager(): ArenaSoundManager = arena.soundManager
        fun container() = arena.container
    }

    /** The actor's tracks as the scenes read them. */
    class SpineStateView(private val actor: SpineActor) {
        fun tracks(): Array<rs.lib.mp.spine.SpineTrackEntry?> = actor.animTracks
    }

    /** The landscape light as the scenes apply it; the stand-in lighting changes no colour. */
    object SceneLight {
        fun lighting(): SceneLight = this
        fun applyColor(transform: FloatArray, distance: Float, kind: String) {}
    }

    /** The weather as the scenes ask it: how hot it is ([heat], 0 to 1). */
    class Climate(private val heat: Float) {
        fun getHeat(): Float = heat
        fun isHot(): Boolean = heat > 0.5f
        fun needsPause(): Boolean = isHot()
    }

    /** The arena's state as the scenes ask it. */
    class VillageState(private val arena: ArenaActorState) {
        fun isPaused(): Boolean = arena.isPaused
    }

    /** The arena's sounds as the scenes play them (stand-in sounds: nothing is heard). */
    class SoundPlayer(private val arena: ArenaActorState) {
        fun soundManager(): ArenaSoundManager = arena.soundManager
        fun playSound(sound: Sound, volume: Float = 1f) = sound.play()
        fun playSoundFile(path: String) = arena.soundManager.playSound(path)
        fun play(path: String, volume: Float = 1f) = arena.soundManager.play(path, volume = volume)
    }

    /** The village's places as the scenes look them up. */
    class SceneStage(val arena: VillageArena, val human: HumanActor) {
        /** The scene's own human: its activity and the pose it keeps while it waits. */
        fun isActivityPending(activityId: String): Boolean = human.isActivityPending(activityId)
        fun targetPose(): yo.nativeland.village.animal.AnimalPose = human.targetPose()

        /** Whether the pig is out and about (busy with a scene of its own). */
        fun hasPig(): Boolean = arena.pig.isBusy

        /** Runs [script] on the pig once it has loaded. */
        fun runScript(script: ScriptRunnable) = arena.pig.runScriptLoaded(script as rs.lib.mp.script.Script)
    }

    class MainSpot(val locationId: VillageLevel.Spot)

    /**
     * The actor's velocity (x, y, z in world units per frame, 1/60 s) and how fast it follows a
     * target velocity; [approach] moves the actor by it.
     */
    class DirectionSet(private val scene: GrandpaBaseScene) {
        val velocity = Vector3()
        var acceleration = 1f
            private set

        fun setMode(mode: SpineActor.InertiaMode) {
            scene.actionCommand.inertiaMode = mode
        }

        fun setInertia(value: Float) {
            acceleration = value
        }

        fun setLimited(value: Boolean) {
        }

        /**
         * Turns the velocity toward [target] (x along the ground, y the up-down sway of the
         * pushes) by [acc] per second and moves the actor [dt] seconds along x; the sway is kept in
         * the velocity only (the stand-in skeleton has no bones to bob).
         */
        fun approach(target: Vector2, acc: Float, dt: Float) {
            val v = velocity.data
            val k = minOf(1f, acc * dt * 60f)
            v[0] += (target.data[0] - v[0]) * k
            v[1] += (target.data[1] - v[1]) * k
            scene.arenaActor.worldX = scene.arenaActor.worldX + v[0] * dt * 60f
            scene.arenaActor.worldZ = scene.arenaActor.worldZ + v[2] * dt * 60f
        }
    }


    /** Puts grandpa at navigation node [index] at once. */
    fun placeAtPoint(index: Int) = spawn(index)

    /** Puts grandpa at the house door (node 2), where scenes start from. */
    fun placeAtStart() = spawn(2)

    /**
     * Takes grandpa to navigation node [node]: with flag 1 (a scene started by a command) he is put
     * there at once, otherwise he walks there and stops.
     */
    protected fun goTo(node: Int) {
        if (hasFlag(1)) placeAtPoint(node) else addCommand(CommandGo(node).also { it.withStop = true })
    }

    /** The door scene of grandpa going into the house (Grandpa.createHomeAnimator). */
    fun createShowCommand(): ArenaCommand = grandpa.createHomeAnimator()

    /** Takes part in [interaction]: a BaseInteraction gives the scene its turns from then on. */
    @JvmName("joinInteraction")
    fun setInteraction(interaction: Interaction?) {
        (interaction as? BaseInteraction)?.join(this)
    }

    /** A short stand between two actions: 1 to 3 seconds. */
    class GrandpaPauseCommand : WaitCommand(Random.nextLong(1000L, 3000L)) {
        override val name2: String
            get() = "grandpaPause"
    }

    private class SceneTrackPlayer(private val scene: GrandpaBaseScene) : ArenaTrackPlayer(scene) {
        override fun play(track: Int, options: TrackEntryOptions): SpineTrackEntry {
            val actor = scene.arenaActor
            val walk = if (track == 0 && options.animationName.startsWith(actor.moveMode + "/")) {
                scene.walkFor(actor.getCurrentAngle().toFloat(), options.loop)
            } else null
            val entry = super.play(track, if (walk == null) options else options.copy(animationName = walk))
            val command = scene.commandProcessor.currentCommand
            playHooks[command]?.let { hooks ->
                if (!hooks.timeScale.isNaN()) entry.timeScale = hooks.timeScale
                hooks.onEntry?.invoke(entry)
                if (hooks.onEvent != null || hooks.sound != null) {
                    entry.setListener { _, type, _, name ->
                        if (type == 5) {
                            hooks.onEvent?.invoke(name)
                            if (name == "snd") hooks.sound?.play()
                        }
                    }
                }
            }
            if (track == 0 && !scene.isBlocked(options.animationName)) {
                val rotation = scene.rotationFor(options.animationName, options.loop)
                if (rotation != null && scene.spineObject.state.hasAnimation(rotation)) {
                    super.play(1, TrackEntryOptions(rotation, options.loop))
                }
            }
            return entry
        }
    }
}

/**
 * The season id: "winter", "spring", "summer" or "autumn" (an extension, so that a scene may keep
 * a season of its own).
 */
val GrandpaBaseScene.season: String
    get() = renderContext.context.moment.getSeasonId()

/** Grandpa's season constants, as the scenes compare them. */
internal const val WINTER = LandscapeMoment.WINTER
internal const val SUMMER = LandscapeMoment.SUMMER
internal const val AUTUMN = LandscapeMoment.AUTUMN
