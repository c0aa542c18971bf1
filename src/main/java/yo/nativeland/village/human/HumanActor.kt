package yo.nativeland.village.human

import kotlin.math.cos
import kotlin.math.sin
import rs.core.event.ObservableValue
import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.arena.Interaction
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.walk.WalkSet
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.VillageArena

/**
 * The actor base of grandpa and grandma: a walking villager that lives in the house. It keeps
 * their set-up (skeleton, skins, variants, body size), the hooks each of them fills in (home
 * animations, walk set-up, variant), and their state (inside the house, reservations,
 * interaction, target point, outfit).
 */
open class HumanActor(arena: ArenaActorState) : ArenaActor(arena) {
    /** What lure makes the human go for. */
    enum class Target { TARGET, RANDOM }

    companion object {
        private val soundNames = arrayOf("village/hoo", "village/hey", "village/laugh")

        /** The human voice sounds, without extension. */
        fun getSoundNames(): Array<String> = soundNames
    }

    private var variantWeights: Map<String, Int> = emptyMap()
    var variantNames: Array<String> = emptyArray()
        private set
    var hatNames: Array<String> = emptyArray()
        private set
    var weatherType: String? = null
    var showPivots = false
    var typeName: String? = null
        private set
    var bodyWidth = 0f
        private set
    var bodyHeight = 0f
        private set
    var runSpeedFactor = 1f
        private set
    var autoFlip = false
        private set

    private var inside = false
    private var reservedKey: String? = null
    private var currentInteraction: Interaction? = null
    private var outfit: String? = null
    private var walkStyle: String? = null
    private var backupWalk: WalkSet? = null
    private var hiddenSlots: Array<String> = emptyArray()
    private var targetPointX = Float.NaN
    private var targetPointZ = Float.NaN
    private var lureTarget: Any? = null
    var homeAnimations: HomeAnimationNames? = null
        private set

    /** Which walk angles the human's skeleton has; CommandGo refuses vertical moves without them. */
    class Angles(val hasVertical: Boolean)

    class SkeletonProperties(val angles: Angles)

    /**
     * The walk set-up of the skeleton: all 8 angles, the vertical ones too (grandma's way from the
     * yard up to the backyard shows straight up the screen).
     */
    open val skeleton: SkeletonProperties? = SkeletonProperties(Angles(hasVertical = true))

    /** The prefix of the move animations ("walk", "run", "sled" ...), e.g. "walk" + "_end". */
    val movePrefix: String
        get() = gait

    /** Set when someone (the door) asks the human to come out of the house; cleared once it is outside. */
    val exitRequested = ObservableValue(false)

    fun requestExit() {
        exitRequested.value = true
    }

    /** Bit flags a scene sets while the human must not be disturbed. */
    var blockedFlag = 0

    /** Bit flags of the human's mood, read by the idle scripts. */
    var moodFlag = 0

    val villageArena: VillageArena
        get() = actorState as VillageArena

    val landscapeInfo
        get() = landscape.info

    /** How big the human is drawn relative to its normal size (1 unless a size multiplier is set). */
    val sizeFactor: Float
        get() = if (sizeMultiplier > 0f) sizeMultiplier else 1f

    // --- set-up -----------------------------------------------------------------------------------

    fun setSkeletonPath(path: String) {
        assetName = path
    }

    fun setSkeletonFiles(files: Array<String>) {
        skinNames = files
    }

    fun setVariantWeights(weights: Map<String, Int>) {
        variantWeights = weights
    }

    fun setVariantNames(names: Array<String>) {
        variantNames = names
    }

    fun setHatNames(names: Array<String>) {
        hatNames = names
    }

    fun setDefaultAnimation(name: String) = setIdleAnimation(name)

    fun setRainSkin(name: String) {
        weatherType = name
    }

    fun setTypeName(value: String) {
        typeName = value
    }

    fun setInitialDirection(value: Int) {
        direction = value
    }

    fun setBodyWidth(value: Float) {
        bodyWidth = value
    }

    fun setBodyHeight(value: Float) {
        bodyHeight = value
    }

    fun setRunSpeedFactor(value: Float) {
        runSpeedFactor = value
        runSpeed = walkSpeed * value
    }

    fun setAutoFlip(value: Boolean) {
        autoFlip = value
    }

    fun setHomeAnimations(value: HomeAnimationNames?) {
        homeAnimations = value
    }

    // --- hooks --------------------------------------------------------------------------------------

    /** The skin variant for the current season and region; null keeps the skin. */
    open fun getVariantName(): String? = null

    open fun getAnimationNames(): List<String>? = null

    /** The door part of leaving and entering the house. */
    open fun createHomeAnimator(): HumanAction.HumanActionParams = HumanAction.DefaultActionParams()

    /** The parameters of walking home and in ("goHouse"): the door part by default. */
    open fun createActionParams(): HumanAction.HumanActionParams = createHomeAnimator()

    /** The human's and the door's animations for leaving (direction 2) or entering the house. */
    open fun getHomeAnimationPair(direction: Int): Pair<String?, String?> {
        val names = homeAnimations
        return if (direction == 2) Pair(names?.homeOut ?: "home_out", "open_home_out")
        else Pair(names?.homeIn ?: "home_in", "open_home_in")
    }

    open fun onDeactivated() {
    }

    open fun configureWalk() {
    }

    /** While the skeleton loads (before the human counts as loaded): its walk set-up, its variant's skin. */
    override fun onLandscapeLoaded(landscapeInfo: yo.lib.mp.model.landscape.LandscapeInfo) {
        configureWalk()
        getVariantName()?.let { skin = it }
    }

    /** The landscape plays or pauses: the grandpa scene the human runs hears it. */
    override fun doPlayStateChange(isPlay: Boolean) {
        super.doPlayStateChange(isPlay)
        generateSequence(script) { it.subScript }.forEach { (it as? yo.nativeland.village.grandpa.GrandpaBaseScene)?.onPlayChange(isPlay) }
    }

    open fun onAfterLoad() {
    }

    open fun resetSkeletonPose() {
        spineObject.skeleton.setToSetupPose()
    }

    open fun getAnimationDuration(animName: String): Float = spineObject.state.getAnimationDuration(animName)

    /**
     * The time (seconds) of turning through [angle] (radians) with [anim] while covering
     * [distance]: the distance at the turn speed, for the share of a half turn the angle is.
     */
    fun getTurnDuration(anim: String, distance: Float, angle: Float): Float {
        val time = if (turnSpeed > 0f) distance / turnSpeed else 0f
        return time * (kotlin.math.abs(angle) / Math.PI.toFloat())
    }

    /** The animations the human's action plays now, track by track (track 0 first). */
    fun getActionSpineNames(): Array<String> = animNames

    open val walkMaxX: Float
        get() = 1f

    open val walkMaxZ: Float
        get() = 1f

    open val walkMinX: Float
        get() = 0f

    // --- state --------------------------------------------------------------------------------------

    fun isInside(): Boolean = inside

    fun setInside(value: Boolean) {
        inside = value
        isVisible = !value
        if (!value) exitRequested.value = false
    }


    /** Holds the human for an activity key; false when another key holds it. */
    fun tryReserve(key: String): Boolean {
        if (reservedKey != null && reservedKey != key) return false
        reservedKey = key
        return true
    }

    fun reserve(key: String) {
        check(tryReserve(key)) { "$name is reserved for $reservedKey" }
    }

    fun release() {
        reservedKey = null
    }

    /** A reset human is free again: each scene resets its humans before it reserves them. */
    override fun onReset() {
        super.onReset()
        release()
    }

    fun isFreeFor(key: String): Boolean = reservedKey == null || reservedKey == key

    fun isReservedFor(key: String): Boolean = reservedKey == key

    fun setInteraction(value: Interaction?) {
        currentInteraction = value
    }

    /** The same as setInteraction. */
    fun setCurrentInteraction(value: Interaction?) = setInteraction(value)

    fun getCurrentInteraction(): Interaction? = currentInteraction

    fun getInteraction(): Interaction? = currentInteraction

    fun setOutfit(value: String?) {
        outfit = value
        if (value != null && isLoaded) setDefaultSkin(value)
    }

    fun getOutfit(): String? = outfit

    private var skinIndex = -1

    /** Puts on the next of the human's skins (getAnimationNames, else the variant names), in turn. */
    fun nextSkin() {
        val names = getAnimationNames() ?: variantNames.toList()
        if (names.isEmpty()) return
        skinIndex = (skinIndex + 1) % names.size
        skin = names[skinIndex]
    }

    fun setWalkStyle(value: String?) {
        walkStyle = value
        if (value != null) selectMoveMode(value)
    }

    fun setWalkSet(value: WalkSet?) {
        setWalkOverride(value)
    }

    /** Walks with [value] until restoreWalkSet; the set it replaces is kept. */
    fun runWalkSet(value: WalkSet) {
        backupWalkSet()
        setWalkOverride(value)
    }

    fun backupWalkSet() {
        backupWalk = getActiveWalkSet()
    }

    fun restoreWalkSet() {
        setWalkOverride(backupWalk)
        backupWalk = null
    }

    /** Runs at the run speed times the run factor. */
    fun fastRunProfile() {
        selectMoveMode("run")
        runSpeed = walkSpeed * runSpeedFactor
    }

    fun setTargetPoint(x: Float, z: Float) {
        targetPointX = x
        targetPointZ = z
    }

    fun clearTargetPoint() {
        targetKey = null
        targetPointX = Float.NaN
        targetPointZ = Float.NaN
    }

    fun hasTargetPoint(): Boolean = !targetPointX.isNaN() || targetKey != null

    private var targetKey: String? = null

    /** The target as an interaction's meeting point (its reservation key); clearTargetPoint clears it. */
    fun setTargetPoint(key: String) {
        targetKey = key
    }

    fun getTargetKey(): String? = targetKey

    /** Draws the human toward [actor] (TARGET) or anywhere (RANDOM) for [ms] milliseconds. */
    fun lure(target: Target, actor: rs.lib.mp.gl.actor.Actor? = null, ms: Long = 0L) {
        lureTarget = if (target == Target.TARGET) actor else null
        if (actor != null && target == Target.TARGET) setTargetPoint(actor.worldX, actor.worldZ)
    }

    fun lastTarget(): Any? = lureTarget

    /** The human's looking around on its own; a sitting scene may turn it off. */
    class LookController {
        var isEnabled = true
            private set

        fun setEnabled(value: Boolean) {
            isEnabled = value
        }
    }

    val lookController = LookController()

    /** The actors the human watches (it turns to them when they come near). */
    val watchList = ArrayList<ArenaActor>()

    /** The pose the human keeps while it waits for a partner: standing. */
    fun targetPose(): yo.nativeland.village.animal.AnimalPose = yo.nativeland.village.animal.AnimalPose.STAND

    /** The place the human walks to (GoTargetHumanCommand sets it while it walks there). */
    var target: yo.lib.mp.gl.landscape.arena.ArenaObstacle? = null

    /** The x of the human's side toward [direction] (1 left, 2 right): its body's edge there. */
    fun xOffset(direction: Int): Float = worldX + (if (direction == 2) 1f else -1f) * bodyWidth

    /**
     * Where the human's day starts: outside, at the house door (navigation node 2, the spot the
     * scenes start from) on the bench level, the level the door lies on. Until then the human
     * stands at (0, 0) on no level, and a first scene would walk from there.
     */
    fun placeAtHomeDoor() {
        val door = actorState.getGraphBounds().getNode(2).position
        setInside(false)
        levelId = yo.nativeland.village.map.VillageLevel.Spot.BENCH
        worldX = door.data[0]
        worldZ = door.data[1]
    }

    /** Puts the human back into the arena, visible. */
    fun spawn() {
        addToArena()
        isVisible = true
    }

    /** Sends the human off on an activity of its own: at a given target or anywhere. */
    fun startRandom(mode: Human.Mode) {
        lure(if (mode == Human.Mode.TARGET) Target.TARGET else Target.RANDOM)
    }

    fun setHiddenSlots(names: Array<String>) {
        hiddenSlots = names
    }

    fun getHiddenSlots(): Array<String> = hiddenSlots

    /** The walk in progress: the script that moves the human, null when it stands. */
    fun currentMovement(): rs.lib.mp.script.ScriptRunnable? = if (isMoving) script else null

    fun stopMovement() = stopMoving()

    fun stopSpine() {
        spineObject.state.clearTracks()
    }

    // --- scripts ------------------------------------------------------------------------------------

    /** runScript without a callback, so subclasses can call super.runScript(script). */
    open fun runScript(script: ScriptArenaActor) {
        runScript(script, null)
    }

    /** The scenes' name for runScript. */
    fun addActor(script: ScriptArenaActor) = runScript(script)

    fun switchScript(script: ScriptArenaActor) {
        cancelScript()
        runScript(script)
    }

    fun resetScript() {
        cancelScript()
        resetState()
    }

    fun cancelScript() {
        this.script?.cancel()
    }

    fun getAngle(): Int = angle8

    /**
     * The world (x, z) offset of [distance] along walk angle [angle] (Angle8Util: 0 right, counted
     * in steps of 45 degrees toward the back).
     */
    fun getDeltaForAngle(angle: Int, distance: Float): Vector2 {
        val radians = Math.toRadians(angle * 45.0)
        return Vector2((cos(radians) * distance).toFloat(), (sin(radians) * distance).toFloat())
    }

    /** Ends activity [id] if it is the human's (current or on the way). */
    fun resetActivity(id: String) {
        if (activity == id || goingActivity == id) finishActivity()
    }

    fun setGoingActivity(value: String?) {
        goingActivity = value
    }
}
