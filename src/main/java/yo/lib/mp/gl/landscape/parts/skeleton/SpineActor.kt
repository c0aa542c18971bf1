/*
 * Drives a landscape actor whose content is a Spine skeleton. It loads the skeleton in the
 * background and applies the result on the landscape thread. It mirrors what plays on each track
 * in animNames and animTracks, and tracks a request-then-enter activity lifecycle (goingActivity,
 * then activity, then finished). It turns walk sets into stride and diagonal offsets, recolours
 * the skeleton by depth and by landscape context changes, and can carry other actors inside its
 * skeleton slots. loadAsync must have completed before anything that reads the skeleton, such as
 * slotNames, applyAmbientColor or attachments. show or activate then starts the actor, and
 * resetState returns it to a hidden, unstarted state. Changes batched through runWithUpdateDepth
 * dispatch a single updateSignal.
 */
package yo.lib.mp.gl.landscape.parts.skeleton

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt
import rs.core.CoreGlobals
import rs.core.DirectionUtil
import rs.core.MpLogger
import rs.core.event.DeltaEvent
import rs.core.event.ObservableValue
import rs.core.event.TypedSignal
import rs.core.getMainThreadController
import rs.core.p
import rs.core.service.CrashLog
import rs.core.task.Task
import rs.lib.mp.color.ColorTransformUtil
import rs.lib.mp.color.ColorUtil
import rs.lib.mp.math.Vector2
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Effect
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.script.Script
import rs.lib.mp.spine.RsSpineManager
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineObjectLoadTask
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.arena.ArenaAngles
import yo.lib.mp.gl.landscape.arena.walk.WalkSet
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.gl.landscape.context.fillColorTransform
import yo.lib.mp.gl.landscape.core.ActorContext
import yo.lib.mp.gl.landscape.core.SpineDownloadForLandscapeTask
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * Subclasses fill in the open hooks: isActivityAllowed, getAngleByAnimation, initSpine,
 * onSkeletonLoaded, updateLight and the others. The base class supplies loading, animation
 * bookkeeping, activity state and slot attachment around them.
 */
abstract class SpineActor : LandscapeActor {
    enum class InertiaMode {
        INERTIA, NO_INERTIA
    }

    /**
     * Held by turnMode.
     */
    enum class AnimationMode {
        BY_DIRECTION, BY_ANIMATION
    }

    /**
     * Position, scale, parent and bounds of an actor saved before it was attached to another actor.
     */
    class ProjectionState {
        private var x = 0f
        private var y = 0f
        private var scale = 1f
        private var parent: DisplayObjectContainer? = null
        private val bounds = Rectangle()
        fun getBounds(): Rectangle {
            return bounds
        }

        fun getParent(): DisplayObjectContainer? {
            return parent
        }

        fun getScale(): Float {
            return scale
        }

        fun getX(): Float {
            return x
        }

        fun getY(): Float {
            return y
        }

        fun setParent(value: DisplayObjectContainer?) {
            parent = value
        }

        fun setScale(value: Float) {
            scale = value
        }

        fun setX(value: Float) {
            x = value
        }

        fun setY(value: Float) {
            y = value
        }
    }

    /**
     * The fields are passed one for one to spineObject.attachActorToSlot. A null actor means the
     * entry is recorded but not yet attached, and applyAttachments fills it in once the named
     * actor can be attached.
     */
    data class Attachment(
        var slot: String,
        var bone: String,
        val mass: Float,
        val scale: Float,
        val angBias: Float,
        val sx: Float,
        val sy: Float,
        val x: Float,
        val y: Float,
        val mixDuration: Float,
        val discardSlot: Boolean,
        var actor: SpineActor?
    )

    /**
     * Supplies the prefix for buildAnimationName and setStand, and a walk set for getActiveWalkSet
     * when no override is set.
     */
    var walkPreset: SkeletonDefinition? = null

    /**
     * When set, this takes precedence over the preset's and the default walk set in both
     * getActiveWalkSet and buildAnimationName. It is ignored only while walkType is "run" in
     * getActiveWalkSet.
     */
    private var walkOverride: WalkSet? = null

    /**
     * Set to true by setStand.
     */
    var directionSet = false

    /**
     * Recomputed by updateAnimationFlags from the presence of the turn animations.
     */
    var hasTurnAnimations: Boolean = false
        protected set

    /**
     * When true, getArenaSkinName returns an angle name and getStandAnimationSuffix may return "0"
     * instead of "default".
     */
    var has45Animations = false
        private set

    /**
     * Before load the value is only stored. The load's apply step and applyInitialPose copy it
     * onto the skeleton later. A null skin is written to a loaded skeleton as an empty skin name.
     */
    open var skin: String? = null
        set(value) {
            if (field == value) return
            field = value
            if (spineObject.isLoaded) {
                spineObject.skeleton.skin = value ?: ""
                spineObject.skeleton.setToSetupPose()
            }
            updatePivotAttachment()
        }

    var isControlled = false

    /**
     * Receives the animation name and its progress (track time over duration). A NaN result makes
     * getAnimationSpeed fall back to its built-in table.
     */
    var speedCurve: ((String, Float) -> Float)? = null

    /**
     * Nesting depth of runWithUpdateDepth; requestUpdate dispatches only at zero.
     */
    private var updateDepth = 0

    /**
     * The depth at which colours were last recomputed by the worldZ setter.
     */
    private var lastWorldZ: Float = 0f

    /**
     * Assigning the value that is pending in goingActivity clears the pending one first, without
     * its own dispatch. A non-null value may replace only null, so switching from "a" to "b"
     * throws, while "a", then null, then "b" is accepted.
     */
    var activity: String? = null
        set(value) {
            if (goingActivity == value) runWithUpdateDepth {
                goingActivity = null
            }
            if (field == value) return
            p("activity=" + value + " for " + name)
            if (value != null && field != null) {
                throw IllegalStateException("Unexpected activity overwrite, field=" + field + ", value=" + value + " for " + name)
            }
            field = value
            requestUpdate()
        }

    var directionIndex: Int = 0
        set(value) {
            if (field == value) return
            field = value
        }

    /**
     * Same overwrite rule as activity: a pending request must be cleared to null before another
     * non-null one is set.
     */
    @set:JvmName("setGoingActivityValue")
    var goingActivity: String? = null
        set(value) {
            if (field == value) return
            if (value != null && field != null) {
                throw IllegalStateException("Unexpected goingActivity overwrite, field=" + field + ", value=" + value + " for " + name)
            }
            field = value
            requestUpdate()
        }

    /**
     * Set only on the first successful completion of loadAsync, after the landscape stage was
     * found.
     */
    var isLoaded = false
        private set

    /**
     * Set by setActivityFinished(true). finishActivity clears it.
     */
    private var activityFinished = false

    var cachedSkeleton: Boolean = false
        private set

    var debugLog = false
        private set

    var isStarted = false
        set(value) {
            if (field == value) return
            field = value
        }

    var paused = false

    /**
     * Stored by lockRelease and invoked once by releaseActor, which then drops it.
     */
    private var releaseCallback: (() -> Unit)? = null

    private var texturePath: String? = null

    /**
     * When set, getSetupBounds measures bounds while this animation plays, instead of the setup
     * pose.
     */
    var idleAnimation: String? = null

    /**
     * Skin applied temporarily by getSetupBounds when the skeleton has no skin.
     */
    private var defaultSkin: String? = null

    /**
     * Kept so that repeated loads reuse one task and dispose can cancel it while it runs.
     */
    private var loadTask: Task? = null

    var effect: Effect? = null

    private var debugPivot = false

    private var attachedParent: SpineActor? = null

    var sizeMultiplier = 0f

    private var zPadding: Float = 0f

    /**
     * Dispatched once, at the end of the first load that sets isLoaded.
     */
    val loadedSignal = TypedSignal<SpineActor>()

    /**
     * Dispatched by requestUpdate whenever activity state changes outside a batched block.
     */
    private val updateSignal = TypedSignal<SpineActor>()

    var assetName: String = ""

    var skinName: String = ""

    var skinNames: Array<String> = emptyArray()

    /**
     * Setting 1 flips the content horizontally, and any other value unflips it. attachActor also
     * folds DirectionUtil.sign of this value into the attached skeleton's scale.
     */
    var flipState = 2
        set(value) {
            if (field == value) return
            field = value
            setFlipX(value == 1)
        }

    var colorEnabled = true

    /**
     * Keyed by the attached actor's name, so attaching a second actor under the same name replaces
     * the entry.
     */
    val attachments = HashMap<String, Attachment>()

    /**
     * "run" makes getActiveWalkSet return runWalkSet. The value also prefixes animation names in
     * buildAnimationName and getAnimationSpeed.
     */
    var walkType: String = "walk"
        set(value) {
            if (field == value) return
            field = value
        }

    /**
     * The speed of the active walk set, or the own value when the walk set has none.
     */
    var speedScale: Float = 1f
        get() {
            // For example, an active walk set with speed 1.5 returns 1.5 whatever is stored here.
            // A walk set with a NaN speed returns the stored value.
            val walkSetSpeed = getActiveWalkSet()?.speed ?: Float.NaN
            return if (walkSetSpeed.isNaN()) field else walkSetSpeed
        }

    /**
     * Last fallback of getActiveWalkSet, and the walk set used by buildAnimationName when walkType
     * is "walk" and no override is set.
     */
    var defaultWalkSet = WalkSet()

    /**
     * Returned by getDefaultTrackIndex unless a subclass overrides it.
     */
    private val defaultTrack = 2

    /**
     * Resolved on first read, so the landscape must be reachable by then.
     */
    val landscapeContext: LandscapeContext by lazy { landscape.context.landscapeContext }

    /**
     * Returned by getAnimationSpeed for walk animations, multiplied by speedScale.
     */
    var walkSpeed: Float = 100f

    /**
     * Returned unscaled by getAnimationSpeed for animations starting with "run".
     */
    var runSpeed: Float = 200f

    var turnSpeed: Float = 50f

    /**
     * Base length for getStrideDistance and for the straight component of getOffsetForAngle.
     */
    var strideLength: Float = 35f

    /**
     * Offset returned by getOffsetForAngle for the 90 and 270 angles.
     */
    var lateralOffset = 20f

    var heading = Float.NaN
        set(value) {
            if (field == value) return
            field = value
            // diagonalDistance is heading over √2, so the diagonal vector (d, d) has length
            // heading. For example, heading 20 gives d ≈ 14.14.
            diagonalDistance = sqrt(value.pow(2) / 2)
        }

    /**
     * Distance for diagonal walk
     */
    private var diagonalDistance = Float.NaN

    var turnMap: Map<String, Any> = emptyMap()

    /**
     * Returned whenever walkType is "run". Its speed of 1 makes speedScale 1 while running unless
     * it is changed.
     */
    var runWalkSet = WalkSet().apply {
        name = "run"
        speed = 1f
    }

    var turnMode: AnimationMode = AnimationMode.BY_DIRECTION

    /**
     * One entry for each of tracks 0 to 4, kept in step with the skeleton by the setAnimation,
     * playAnimation and clear methods. A track index above 4 throws when these arrays are indexed.
     */
    val animTracks = arrayOfNulls<SpineTrackEntry>(5)

    /**
     * Parallel to animTracks. An empty string means nothing is recorded on that track.
     */
    val animNames: Array<String> = arrayOf("", "", "", "", "")

    /**
     * NaN disables tinting. Otherwise it is the mix factor between the ambient colour and
     * tintColor in updateColorTransform.
     */
    var tint = Float.NaN
        set(value) {
            if (field == value) return
            field = value
            updateColorTransform()
        }

    private var tintColor = 0xffffff

    private val emptySlotMap: Map<String, Any> = emptyMap()

    /**
     * True between lockRelease and releaseActor.
     */
    val releaseFlag = ObservableValue(false)

    /**
     * Computed once, on first read, from the loaded skeleton. Reading it before load fails the
     * check, and later skeleton changes are not reflected.
     */
    val slotNames: Array<String> by lazy {
        check(isLoaded)
        val result = ArrayList<String>()
        for (i in 0 until spineObject.skeleton.slotCount) {
            result.add(spineObject.skeleton.getSlotAt(i))
        }
        result.toTypedArray()
    }

    /**
     * Filled when this actor is attached to another one, and read back when it is detached.
     */
    private val projectionState = ProjectionState()

    val spineObject: SpineObject

    /**
     * Runs before either constructor body. The hit rectangle below is a live view of bounds rather
     * than a copy.
     */
    init {
        setInteractive(true)
        toDisposeOnExit = false
        // The hit rectangle follows the bounds, without the actor scale
        setHitRect(object : Rectangle() {
            // For example, bounds width 200 at scale 2 gives a hit width of 100. Every setter
            // throws, because the values come only from bounds.
            override var x: Float
                get() = this@SpineActor.bounds.x / this@SpineActor.scale
                set(value) {
                    throw IllegalStateException("Read only")
                }

            override var y: Float
                get() = this@SpineActor.bounds.y / this@SpineActor.scale
                set(value) {
                    throw IllegalStateException("Read only")
                }

            override var width: Float
                get() = this@SpineActor.bounds.width / this@SpineActor.scale
                set(value) {
                    throw IllegalStateException("Read only")
                }

            override var height: Float
                get() = this@SpineActor.bounds.height / this@SpineActor.scale
                set(value) {
                    throw IllegalStateException("Read only")
                }
        })
        // Any change to bounds is reported as a hit rectangle change, since the rectangle above
        // reads them live.
        bounds.onChange.add {
            doAfterHitRectChange()
        }
    }

    /**
     * The spine object doubles as the actor's display content in LandscapeActor.
     */
    constructor(landscapeView: ActorContext, spineObject: SpineObject) : super(landscapeView, spineObject) {
        this.spineObject = spineObject
    }

    /**
     * Creates a fresh, unloaded SpineObject from the manager.
     */
    constructor(landscapeView: ActorContext, spineManager: RsSpineManager) : this(landscapeView, SpineObject(spineManager))

    open fun getDirectionVector(): Vector2 {
        // The x component is the sign of direction, and y is always 0.
        return Vector2(DirectionUtil.sign(direction), 0f)
    }

    fun getArenaSkinName(): String {
        if (has45Animations) {
            val angle = getCurrentAngle()
            return ArenaAngles.getAngleName(angle)
        }
        return "default"
    }

    /**
     * Returns "0" only when 45° animations exist and walkType is exactly "walk".
     */
    open fun getStandAnimationSuffix(): String {
        if (has45Animations && walkType == "walk") return "0"
        return "default"
    }

    /**
     * Mixes the track out to empty and forgets its entry, but leaves animNames as it was.
     */
    fun stopAnimation(trackIndex: Int, mixDuration: Float = 0f) {
        spineObject.state.setEmptyAnimation(trackIndex, mixDuration)
        animTracks[trackIndex] = null
    }

    /**
     * getStrideDistance includes uiScale and the division removes it again. With strideLength 35,
     * speedScale 1 and an animation lasting 2, the result is 70 at any uiScale; abs drops the
     * direction sign.
     */
    fun getWalkDistance(): Float {
        val name = buildAnimationName(getStandAnimationSuffix())
        val runtime = spineObject.state.getAnimationDuration(name)
        return abs(getStrideDistance()) * runtime / CoreGlobals.uiScale
    }

    /**
     * Returns stride distance in pixels
     */
    fun getStrideDistance(): Float {
        // For example, strideLength 35, a direction sign of -1, speedScale 1.5 and uiScale 2 give
        // -105.
        return strideLength * DirectionUtil.sign(direction) * speedScale * CoreGlobals.uiScale
    }

    fun getStrideOffset(time: Float): Float {
        // uiScale cancels with the one inside getStrideDistance, leaving strideLength × sign ×
        // speedScale × time / 2. For example, 35 × 1 × 1 × 1 / 2 gives 17.5.
        val t = time / CoreGlobals.uiScale / 2f
        return getStrideDistance() * t
    }

    /**
     * Throws, after recording crash details, whenever track 0 has no recorded entry. That is the
     * case after resetAnimations, clearTrack(0), setEmptyAnimation(0) or stopAnimation(0).
     */
    val primaryTrack: SpineTrackEntry
        get() {
            return animTracks[0] ?: run {
                CrashLog.setString("actor.name", name)
                CrashLog.setString("animName[0]", animNames[0])
                CrashLog.setBoolean("isDisposed", isDisposed)
                throw IllegalStateException("animTrack[0] is null")
            }
        }

    fun getDirectionSuffix(): String {
        // The index is mirrored unless direction is 2. Indexes without a suffix map to "_left", so
        // the result is never empty: with direction 2, index 2 gives "_right" and index 0 gives
        // "_left".
        val result = SpineActor.getDirectionSuffix(if (direction == 2) directionIndex else DirectionUtil.mirror(directionIndex))
        return if (result == "") "_left" else result
    }

    fun setZPadding(value: Float) {
        zPadding = value
    }

    /**
     * The first matching rule wins, so the order matters. With walkType "walk": "walk/turn" gives
     * 0, "walk/stop" gives 0, "walk/45" gives walkSpeed × speedScale, "run/x" gives runSpeed, and
     * "rotation/45" at progress 0.25 gives 0.5 (1 at either end, 0 at the middle).
     */
    protected open fun getAnimationSpeed(animationName: String, progress: Float): Float {
        val speedCurve = speedCurve
        if (speedCurve != null) {
            val speed = speedCurve(animationName, progress)
            if (!speed.isNaN()) return speed
        }
        val resultSpeed = when {
            animationName.endsWith("/turn") -> 0f
            animationName in listOf(walkType + "/end", walkType + "/finish", walkType + "/stop", "rotation/0") -> 0f
            // The turn and stop rules above must stay before this line, because startsWith("walk")
            // would also catch them.
            animationName.startsWith("walk") || animationName.endsWith("walk/") || animationName == getWalkTypeName() -> walkSpeed * speedScale
            animationName.startsWith("run") -> runSpeed
            animationName in listOf("rotation/45", "rotation/from_45") -> abs(progress - .5f) * 2f
            else -> 0f
        }
        return resultSpeed
    }

    fun getCurrentAnimationSpeed(): Float {
        // Returns 0 when track 0 has no current entry or that entry has no animation name.
        val current = spineObject.state.getCurrent(0)
        if (current != null) {
            val animationName = current.animationName
            if (animationName != null) {
                return getAnimationSpeed(animationName, current.trackTime / current.trackDuration)
            }
        }
        return 0f
    }

    open fun getWalkTypeName(): String {
        return walkType
    }

    /**
     * Null means no transition animations are inserted between cur and next.
     */
    open fun getTransitionAnimations(cur: String, next: String): Array<String>? = null

    /**
     * Resets all tracks
     */
    fun resetAnimations() {
        // Clears every track, sets all of them to empty, returns the bones to the setup pose and
        // wipes the local mirrors. primaryTrack throws until track 0 is set again.
        spineObject.state.clearTracks()
        spineObject.state.setEmptyAnimations(0f)
        spineObject.skeleton.setToSetupPose()
        animNames.fill("")
        animTracks.fill(null)
        if (MpLogger.rd) {
            if (debugLog) {
                p("===  " + name + ": clear all tracks")
            }
        }
    }

    /**
     * The base class reports 0 for every animation; subclasses map names and track time to angles.
     */
    open fun getAngleByAnimation(anim: String, trackTime: Float = 0f, trackDuration: Float = 1f): Int {
        return 0
    }

    /**
     * Returns relative (against default right direction) animation angle value.
     */
    fun getDirectionAngle(animationName: String): Int {
        var angle = getAngleByAnimation(animationName)
        // Only direction 1 remaps. "…/45" becomes 135, "…/from_45" becomes 225, and "…/0" or a
        // base angle of 0 becomes 180; any other base angle is kept.
        if (direction == 1) {
            angle = if (animationName.endsWith("/45")) 135
            else if (animationName.endsWith("/from_45")) 225
            else if (animationName.endsWith("/0") || angle == 0) 180
            else angle
        }
        // Adding 360 before the modulo folds negatives back into range: -90 becomes 270, and 450
        // becomes 90.
        angle += 360
        return angle % 360
    }

    /**
     * Returns direction-relative primary animation angle
     */
    fun getCurrentAngle(): Int {
        // With nothing on track 0 the name is empty, so the result is whatever the angle hook
        // gives for "".
        return getDirectionAngle(animNames[0])
    }

    fun loadAsync(onLoaded: ((SpineActor) -> Unit)? = null): Task? {
        // When the skeleton is already loaded, the callback runs at once and null is returned. In
        // that case this path does not set isLoaded or dispatch loadedSignal. While the load's
        // result waits to be applied, the callback waits for it instead.
        if (spineObject.isLoaded && !applyPending) {
            onLoaded?.invoke(this)
            return null
        }
        // Only the first completion runs the full sequence, in this order: onLandscapeLoaded,
        // ticker, hidden, isLoaded, initSpine, onSkeletonLoaded, setup pose, applyInitialPose,
        // loadedSignal. Later completions only invoke the callback, and a disposed actor skips
        // everything.
        return loadSpineObject {
            if (!isDisposed) {
                if (!isLoaded) {
                    onLandscapeLoaded(landscape.info)
                    val stage = landscape.stage
                    if (stage == null) {
                        CrashLog.setBoolean("landscape.isDisposed", landscape.isDisposed)
                        CrashLog.setBoolean("isDisposed", isDisposed)
                        CrashLog.setBoolean("hasParent", parent != null)
                        // With a live landscape a missing stage is an error. If the landscape is
                        // already disposed the problem is only logged, and the callback is not
                        // run.
                        if (!landscape.isDisposed) {
                            throw IllegalStateException("landscape.stage missing")
                        }
                        CrashLog.logException(IllegalStateException("landscape.stage missing because landscape is already disposed"))
                        return@loadSpineObject
                    }
                    setTicker(landscape.renderer.ticker)
                    // The actor stays hidden until show or activate makes it visible.
                    isVisible = false
                    isLoaded = true
                    initSpine()
                    onSkeletonLoaded()
                    spineObject.skeleton.setToSetupPose()
                    applyInitialPose()
                    loadedSignal.dispatch(this)
                }
                onLoaded?.invoke(this)
            }
        }
    }

    /**
     * Needs a loaded skeleton, because slotNames checks isLoaded. Listed slots take the scene
     * transform at this depth and every other slot takes the "light" transform. Example: with far
     * depth 1000 and worldZ 250, both are filled for 0.25.
     */
    fun applyAmbientColor(ambientSlots: Array<String>) {
        val distance = worldZ / landscapeView.depthRange.far
        val sceneColorTransform = ColorTransformUtil.create()
        landscapeView.context.fillColorTransform(sceneColorTransform, distance)
        val lightTransform = spineObject.requestColorTransform()
        context.fillColorTransform(lightTransform, distance, "light")
        for (slotName in slotNames) {
            val isAmbient = ambientSlots.contains(slotName)
            spineObject.setSlotColorTransform(slotName, if (!isAmbient) lightTransform else sceneColorTransform, false)
        }
        applyColorTransform()
    }

    /**
     * Only the listed slots are changed; the rest keep their transforms. Does nothing before load.
     */
    fun applyLightColor(lightSlots: Array<String>) {
        if (isLoaded) {
            val distance = worldZ / landscapeView.depthRange.far
            val lightTransform = spineObject.requestColorTransform()
            context.fillColorTransform(lightTransform, distance, "light")
            for (slotName in slotNames) {
                if (lightSlots.contains(slotName)) {
                    spineObject.setSlotColorTransform(slotName, lightTransform, false)
                }
            }
        }
    }

    fun getBoneLocalPosition(name: String): Vector2 {
        // The bone position is scaled by the actor's own scale only, not by the projector.
        return spineObject.getBonePosition(name).multiply(scale)
    }

    fun getBoneWorldPosition(name: String): Vector2 {
        return getBoneWorldOffset(name).add(worldPositionXY)
    }

    fun getBoneWorldOffset(name: String): Vector2 {
        val local = getBoneLocalPosition(name)
        // Mirrors x by direction. For example, bone (10, 5) at scale 2 with a direction sign of -1
        // gives (-20, 10).
        val x = local.values[0] * DirectionUtil.sign(direction)
        local.values[0] = x
        return local
    }

    open fun resetDirection() {
        directionIndex = 0
    }

    protected open fun onInitialized() {
    }

    protected open fun afterActivate() {
    }

    protected open fun doActivate() {
    }

    override var worldZ: Float
        get() = super.worldZ
        set(value) {
            if (value == super.worldZ) return
            check(!value.isNaN())
            super.worldZ = value
            // Colors depend on depth, so they are recomputed after a noticeable depth change only
            if (abs(lastWorldZ - value) > 50f) {
                lastWorldZ = value
                updateColorTransform()
            }
        }

    override var isVisible: Boolean
        get() = super.isVisible
        set(value) {
            if (super.isVisible != value) {
                super.isVisible = value
                // Colours are refreshed only when the actor becomes visible while on a stage.
                if (value && stage != null) {
                    updateColorTransform()
                }
            }
        }

    fun isVisibleFlag(): Boolean {
        // True only while the camera height is below -6.0.
        return getCameraHeight() < -6.0
    }

    open fun getDefaultTrackIndex(): Int {
        return defaultTrack
    }

    fun hasActivity(): Boolean {
        return activity != null || goingActivity != null
    }

    fun isActivityPending(activityId: String): Boolean {
        // True for an activity that is either entered or requested, as long as it has not been
        // marked finished.
        return (activity == activityId || goingActivity == activityId) && !activityFinished
    }

    fun setActivityFinished(value: Boolean) {
        val wasFinished = activityFinished
        // Marking finished twice throws. Clearing an already cleared flag returns without an
        // update.
        check(!(wasFinished && value)) { "Finishing activity for the second time for $name" }
        if (wasFinished == value) return
        activityFinished = value
        requestUpdate()
    }

    fun enterGoingActivity() {
        check(!isDisposed)
        // Throws when nothing is pending. If the pending activity is already the current one, it
        // returns and goingActivity stays set.
        val going = checkNotNull(goingActivity) { "goingActivity is null on enter for " + name }
        if (activity == going) return
        p("enterGoingActivity() value=" + goingActivity + " for " + name)
        // The activity setter sees the pending value and clears goingActivity itself. The block
        // suppresses the inner dispatches, and one update follows after it.
        runWithUpdateDepth {
            activity = goingActivity
            goingActivity = null
        }
        requestUpdate()
    }

    fun finishActivityIfSet() {
        // Only marks the activity finished; the names stay until finishActivity.
        if (activity == null && goingActivity == null) return
        setActivityFinished(true)
    }

    fun finishActivity() {
        // A no-op only when nothing is set and nothing is marked finished. Otherwise it clears
        // both names and the flag in one batch, dispatches one update, and then calls
        // onFinishActivity.
        if (activity == null && goingActivity == null && !activityFinished) return
        runWithUpdateDepth {
            activity = null
            goingActivity = null
            setActivityFinished(false)
        }
        requestUpdate()
        onFinishActivity()
    }

    /** An activity (or a pending one) was finished by finishActivity(). */
    protected open fun onFinishActivity() {
    }

    private fun requestUpdate() {
        if (updateDepth == 0) updateSignal.dispatch(this)
    }

    // Changes made inside the block do not dispatch updates on their own
    private fun runWithUpdateDepth(f: () -> Unit) {
        // The counter allows nesting, so dispatching resumes only when the outermost block has
        // ended.
        updateDepth++
        f()
        updateDepth--
    }

    fun setWalkOverride(b1: WalkSet?) {
        walkOverride = b1
    }

    fun requireWalkPreset(): SkeletonDefinition {
        // Throws IllegalStateException when no preset is set.
        return checkNotNull(walkPreset)
    }

    fun tryEnterActivity(activityId: String): Boolean {
        // An allowed activity must already be pending, requested through setActivity, or the check
        // throws. With the base isActivityAllowed the result is always false.
        val ready = isActivityAllowed(activityId)
        check(!ready || isActivityPending(activityId))
        return ready
    }

    fun getPositionAtAngle(animationAngle: Int, t: Float): Vector2 {
        // Uses the same halving as getStrideOffset. The offset already carries uiScale, so
        // dividing here cancels it.
        val t1 = t / CoreGlobals.uiScale / 2f
        return getOffsetForAngle(animationAngle).multiply(t1)
    }

    fun lockRelease(releaseCallback: () -> Unit) {
        // The lock cannot be taken twice, and its callback runs once, on releaseActor.
        check(!releaseFlag.value)
        this.releaseCallback = releaseCallback
        releaseFlag.value = true
    }

    fun releaseActor() {
        check(releaseFlag.value)
        releaseFlag.value = false
        releaseCallback?.invoke()
        releaseCallback = null
    }

    protected open fun onLandscapeLoaded(landscapeInfo: LandscapeInfo) {
    }

    open fun getAnimationDelay(animName: String) = 0f

    fun getDirectionAdjusted(i: Int): Int {
        // Keeps i when direction is 2 and mirrors it otherwise.
        return if (direction == 2) i else DirectionUtil.mirror(i)
    }

    fun getAdjustedDirection(i: Int): Int {
        // Same mapping as getDirectionAdjusted.
        return if (direction == 2) i else DirectionUtil.mirror(i)
    }

    fun getAdjustedDirectionIndex(): Int {
        return getAdjustedDirection(directionIndex)
    }

    fun getCameraHeight(): Double {
        return landscape.context.viewContext.camera.position.height
    }

    fun getWalkSetLight(): WalkSetPart? {
        return getActiveWalkSet()?.lightPart
    }

    fun isProjectionReady(): Boolean {
        return landscapeContext.isProjectionReady
    }

    fun getPixelScale(): Float {
        // Throws until the actor is in a landscape with a projector; pixelScale falls back to the
        // plain scale instead.
        val projector = projector
            ?: throw IllegalStateException("Projector must be available. Use the method after the actor is added to Landscape")
        return scale * projector.scale
    }

    fun getGroundY(): Float {
        // The "ground" bone's y, scaled to pixels, is projected at the actor's depth and converted
        // back to a world Y.
        val y = spineObject.getBonePosition("ground").values[1]
        val projector = requireProjector()
        return projector.toWorldY(projector.projectY(y * getPixelScale(), worldZ))
    }

    protected open fun applyInitialPose() {
        val currentSkin = skin
        // Skin and setup pose are applied only when a skin is set; onInitialized runs either way.
        if (currentSkin != null) {
            if (spineObject.isLoaded) {
                spineObject.skeleton.skin = currentSkin
            }
            spineObject.skeleton.setToSetupPose()
        }
        onInitialized()
    }

    override fun dispose() {
        p("SpineActor.dispose(), name=" + name)
        for (track in animTracks) {
            // Refuses to dispose while any recorded track is inside its complete event.
            if (track != null && track.isCompleteEventRunning) {
                CrashLog.setString("name", name)
                throw IllegalStateException("isCompleteEventRunning, Disposing in complete callback may lead to unexpected native crash. I don't know how to fix it at the moment. jd.")
            }
        }
        super.dispose()
        val loadTask = this.loadTask
        // Cancels a running load. A result that was already posted is dropped by its isDisposed
        // check.
        if (loadTask != null && loadTask.isRunning) loadTask.cancel()
        this.loadTask = null
    }

    /** A finished load's result waits on the landscape thread; callbacks that come meanwhile wait in [afterApply]. */
    private var applyPending = false
    private val afterApply = ArrayList<() -> Unit>()

    /**
     * Must be called on the renderer's thread with a live landscape.
     */
    private fun loadSpineObject(onLoaded: () -> Unit): Task {
        require(!landscape.isDisposed)
        landscape.renderer.threadController.checkThread()

        // An existing task is reused. If it has finished, the callback runs only when it
        // succeeded. If it is still running, the callback is chained to its finish signal.
        val currentTask = loadTask
        if (currentTask != null) {
            // A failed task stays stored, so every later load returns it without running its
            // callback.
            if (currentTask.isFinished) {
                if (currentTask.isSuccess) {
                    if (currentTask is SpineObjectLoadTask) {
                        val loadedObject = checkNotNull(currentTask.spineObject)
                        check(loadedObject.isLoaded)
                    }
                    if (applyPending) afterApply.add(onLoaded) else onLoaded()
                }
                return currentTask
            }
            // The result is applied on the landscape thread after the task ends: the callback
            // follows that.
            afterApply.add(onLoaded)
            return currentTask
        }
        val url = landscape.dirUrl + "/" + assetName + ".zip"
        val isAssetsUrl = url.startsWith("assets://")
        val task: Task
        if (isAssetsUrl) {
            val spineTask = SpineObjectLoadTask(spineObject.spineManager, url, skinName, skinNames, spineObject)
            task = spineTask
            val texturePath = texturePath
            if (texturePath != null) {
                spineTask.setTexturePath(texturePath)
            }
        } else {
            task = SpineDownloadForLandscapeTask(landscape, spineObject.spineManager, skinName, skinNames, url, 0, spineObject)
        }

        task.setOnFinishCallbackFun {
            if (task.isSuccess) {
                // Set before posting, so loads requested before the posted block runs queue their
                // callbacks in afterApply instead of running early.
                applyPending = true
                val loadedObject: SpineObject?
                if (isAssetsUrl) {
                    task as SpineObjectLoadTask
                    cachedSkeleton = task.isCachedSkeletonLoad
                    loadedObject = task.spineObject
                } else {
                    loadedObject = (task as SpineDownloadForLandscapeTask).spineObject
                }
                checkNotNull(loadedObject)
                check(!loadedObject.isDisposed)
                check(loadedObject.isLoaded)
                // The result is applied on the landscape thread; an actor disposed by then ignores
                // it.
                landscape.threadController.post {
                    if (isDisposed) return@post
                    spineObject.setScale(1.0001f)
                    spineObject.setPlaying(true)
                    val currentSkin = skin
                    if (currentSkin != null && spineObject.isLoaded) {
                        spineObject.skeleton.skin = currentSkin
                    }
                    // Bounds are measured before onLoaded runs, so the load callbacks already see
                    // the setup bounds.
                    bounds.copyFrom(getSetupBounds())
                    onLoaded()
                    applyPending = false
                    // The queue is copied and emptied before the callbacks run, so one that
                    // re-enters loading cannot disturb the iteration.
                    val waiting = afterApply.toList()
                    afterApply.clear()
                    waiting.forEach { it() }
                }
            }
        }

        task.start()
        // Stored so that the next call takes the reuse path above.
        this.loadTask = task
        return task
    }

    fun setTexturePath(value: String?) {
        texturePath = value
    }

    /** The texture atlas under the name actors set it by. */
    fun setAtlasName(value: String?) = setTexturePath(value)

    /** The skeleton file (without ".zip") loaded from the landscape's folder. */
    fun setFileName(value: String) {
        assetName = value
    }

    /**
     * Stored and returned only; nothing in this class reads it.
     */
    private var skinFamily: String? = null

    /** The family of skins (e.g. the season's) the actor picks its skin from. */
    fun setSkinFamily(value: String?) {
        skinFamily = value
    }

    fun getSkinFamily(): String? = skinFamily

    /** loadAsync under the names actors and parts load by. */
    fun load(callback: (SpineActor) -> Unit): Task? = loadAsync(callback)

    fun createLoadTask(callback: ((SpineActor) -> Unit)? = null): Task? = loadAsync(callback)

    fun createSpineLoadTask(): Task? = loadAsync()

    val boundsAnimated: Rectangle
        get() = getAnimationBounds()

    open fun onAnimationStarted(trackIndex: Int, data: TrackEntryOptions, prevTrack: SpineTrackEntry?) {
    }

    private fun onLandscapeContextChange(e: DeltaEvent?) {
        // The cast requires a LandscapeContextDelta. A light change recolours the actor and a time
        // change re-picks the skin, in both cases only once loaded.
        val delta = e?.delta as LandscapeContextDelta
        if ((delta.all || delta.light) && isLoaded) updateColorTransform()
        if ((delta.all || delta.time) && isLoaded) updateSkin()
    }

    /** The season (the context's time) may have changed: the actor may pick another skin. */
    protected open fun updateSkin() {
    }

    open fun updateColorTransform() {
        // With tint set, the content colour is set to the ambient colour mixed toward tintColor by
        // tint, and the depth's "light" transform is concatenated onto it. Without tint, the scene
        // transform at this depth is used.
        if (colorEnabled) {
            val distance = worldZ / landscapeView.depthRange.far
            val actorTint = content.requestColorTransform()
            if (!tint.isNaN()) {
                val tintCT = ColorTransformUtil.create()
                ColorTransformUtil.setColor(actorTint, ColorUtil.mix(landscapeContext.ambientColor, tintColor, tint))
                context.fillColorTransform(tintCT, distance, "light")
                ColorTransformUtil.concat(actorTint, tintCT, actorTint)
            } else {
                landscapeView.context.fillColorTransform(actorTint, distance)
            }
            content.applyColorTransform()
        }
        // The hooks run for a loaded actor even when colorEnabled is off.
        if (isLoaded) {
            updateLight()
            updateShadow()
            hideParts()
        }
    }

    /** Hooks run after each colour update of a loaded actor: its light slots, its shadow, parts to hide. */
    protected open fun updateLight() {
    }

    protected open fun updateShadow() {
    }

    protected open fun hideParts() {
    }

    /** Called once the skeleton has loaded (before onSkeletonLoaded and the initial pose). */
    protected open fun initSpine() {
    }

    protected open fun onSkeletonLoaded() {
    }

    /** The short name of the actor's loop animation. */
    open fun defaultAnimationName(): String = "idle"

    fun requireName(): String = checkNotNull(name) { "actor has no name" }

    /** The actor's depth as a fraction of the far depth (what the scene's colour is taken at). */
    val distanceMeters: Float
        get() = worldZ / landscapeView.depthRange.far

    private fun onShowActorPivotsChange(value: Boolean) {
        updatePivotAttachment()
    }

    /**
     * Shows a pivot dot attachment when actor pivots are requested
     */
    protected fun updatePivotAttachment() {
        if (spineObject.skeleton.hasSlot("pivot")) {
            // "spot_red" is shown when the global pivot flag or this actor's debugPivot is on.
            // Skeletons without a "pivot" slot are left alone.
            spineObject.setAttachment("pivot", if (!CoreGlobals.showActorPivots.value && !debugPivot) "" else "spot_red")
        }
    }

    @JvmName("setIdleAnimationFun") fun setIdleAnimation(value: String?) {
        idleAnimation = value
    }

    fun setDefaultSkin(value: String?) {
        defaultSkin = value
    }

    fun setStand(directionIndex: Int = -1) {
        directionSet = true
        // The argument is treated as an angle: -1 takes the current angle, and other values are
        // folded with + 360 and modulo 360, so 405 gives 45.
        val angle = if (directionIndex != -1) (directionIndex + 360) % 360 else getCurrentAngle()
        val pose = ArenaAngles.getStandPose(angle)
        val angleName = pose.first
        // With a preset named "cat" this is "cat/idle/<angle>", otherwise "idle/<angle>". A
        // missing animation falls back to "idle/default", which is held at frame 0 on track 0.
        val animationName = walkPreset?.let { it.name + "/idle/" + angleName } ?: "idle/$angleName"
        // The stand pose also decides the facing direction.
        direction = pose.second
        setAnimationFrame(if (!spineObject.state.hasAnimation(animationName)) "idle/default" else animationName)
    }

    /**
     * Removes previously attached skeleton from an actor
     */
    fun removeSkeletonFromSlot(actorName: String) {
        // An actor name that has no attachment throws.
        val attachment = attachments.remove(actorName) ?: throw IllegalStateException("Required value was null.")
        val slot = attachment.slot
        spineObject.removeSkeletonFromSlot(slot)
    }

    fun isAttachedToParent(): Boolean {
        return attachedParent != null
    }

    fun setAnimation(trackIndex: Int = 0, name: String, loop: Boolean = false, add: Boolean = false): SpineTrackEntry {
        // update(0) applies the new pose at once, and the mirrors record the entry. The track
        // index must be between 0 and 4.
        val track = spineObject.setAnimation(trackIndex, name, loop, add)
        animNames[trackIndex] = name
        animTracks[trackIndex] = track
        spineObject.update(0f)
        return track
    }

    fun setAnimation(name: String, loop: Boolean = false, add: Boolean = false): SpineTrackEntry {
        return setAnimation(0, name, loop, add)
    }

    /**
     * Sets the animation and stops it at the given frame
     */
    fun setAnimationFrame(trackIndex: Int, name: String, frame: Int = 0): SpineTrackEntry {
        val track = setAnimation(trackIndex, name)
        // Frame 0 keeps the first pose; then the track is stopped so the chosen frame is held.
        spineObject.update(0f)
        if (frame != 0) {
            track.setFrame(frame)
        }
        track.stop()
        return track
    }

    fun setAnimationFrame(name: String, frame: Int = 0): SpineTrackEntry {
        return setAnimationFrame(0, name, frame)
    }

    @JvmOverloads
    fun setEmptyAnimation(trackIndex: Int = 0) {
        spineObject.setEmptyAnimation(trackIndex, false, 0f)
        animNames[trackIndex] = ""
        animTracks[trackIndex] = null
        spineObject.update(0f)
    }

    fun playAnimation(
        trackIndex: Int = 0,
        name: String,
        loop: Boolean = false,
        add: Boolean = false,
        timeScale: Float = 1f,
        mixDuration: Float = 0f,
        callback: (() -> Unit)? = null
    ): SpineTrackEntry {
        // The previous entry is captured before the switch, for onAnimationStarted. add queues the
        // animation after the current one with no delay; otherwise it replaces the current one.
        val prevTrack = animTracks[trackIndex]
        val track = if (add) spineObject.state.addAnimation(trackIndex, name, loop, 0f)
        else spineObject.state.setAnimation(trackIndex, name, loop)
        track.setTimeScale(timeScale)
        track.setMixDuration(mixDuration)
        animTracks[trackIndex] = track
        spineObject.update(0f)
        animNames[trackIndex] = name
        animTracks[trackIndex] = track
        onAnimationStarted(trackIndex, TrackEntryOptions(name, loop), prevTrack)
        if (callback != null) {
            // The callback runs only for listener events of type 3.
            track.setListener { _, type, _, _ ->
                if (type == 3) {
                    callback()
                }
            }
        }
        return track
    }

    fun playAnimation(name: String, loop: Boolean = false, add: Boolean = false, timeScale: Float = 1f, mixDuration: Float = 0f): SpineTrackEntry {
        return playAnimation(0, name, loop, add, timeScale, mixDuration)
    }

    fun applyAttachments() {
        // Only pending entries (no actor) are tried. Each one looks in this actor's parent for a
        // child with the entry's name, so the parent must be a DisplayObjectContainer. Missing or
        // not-yet-attachable children are skipped until the next call.
        for ((key, value) in attachments.entries) {
            if (value.actor == null) {
                val parent = parent as DisplayObjectContainer
                val child: DisplayObject? = parent.getChildByNameOrNull(key)
                if (child == null || !isAttachable(child)) {
                    continue
                }
                check(child is SpineActor)
                value.actor = child
                spineObject.attachActorToSlot(value.slot, value.bone, value.mass, value.scale, value.angBias, value.sx, value.sy, value.x, value.y, value.mixDuration, value.discardSlot, child)
            }
        }
    }

    private fun isAttachable(dob: DisplayObject): Boolean {
        // A valid texture on an unloaded object throws. An object without a valid texture is
        // reported as not attachable yet.
        check(dob is SpineActor)

        val attachmentObject = dob.spineObject

        val texture = attachmentObject.texture
        if (texture != null && texture.isValid()) {
            if (!attachmentObject.isLoaded) {
                CrashLog.setString("attachment actor", dob.name)
                CrashLog.setString("actor", name)
                throw IllegalStateException("Object to attach is not loaded yet")
            }
            return true
        }
        return false
    }

    fun addAttachment(slot: String, bone: String, mass: Float, scale: Float, angBias: Float, sx: Float, sy: Float, x: Float, y: Float, mixDuration: Float, discardSlot: Boolean, actorName: String) {
        // Records the entry as pending and immediately tries to resolve every pending entry.
        attachments[actorName] = Attachment(slot, bone, mass, scale, angBias, sx, sy, x, y, mixDuration, discardSlot, null)
        applyAttachments()
    }

    fun attachToSlot(slot: String, bone: String, mass: Float, scale: Float, angBias: Float, sx: Float, sy: Float, x: Float, y: Float, mixDuration: Float, discardSlot: Boolean, actor: SpineActor) {
        val actorName = actor.name as String
        // The attachment is recorded even when the skeleton could not be attached now, then with no
        // actor, so applyAttachments attaches it later.
        val attachable = isAttachable(actor)
        if (attachable) {
            spineObject.attachActorToSlot(slot, bone, mass, scale, angBias, sx, sy, x, y, mixDuration, discardSlot, actor)
        }
        attachments[actorName] = Attachment(slot, bone, mass, scale, angBias, sx, sy, x, y, mixDuration, discardSlot, if (attachable) actor else null)
    }

    fun hasAttachedActor(actor: SpineActor) = attachments[actor.name] != null

    /**
     * Attaches another actor to the "container" slot of this actor
     */
    fun attachActor(actor: SpineActor, x: Float = 0f, y: Float = 0f) {
        attachActor(actor, "container", "container", x, y)
    }

    fun attachActor(actor: SpineActor, slotName: String, boneName: String, x: Float = 0f, y: Float = 0f) {
        // An actor already attached to this one cannot be attached to it again.
        require(actor.attachedParent != this)
        // relativeScale keeps the child's on-screen size. For example, a child at screen scale 0.5
        // inside a parent at 1 gets 0.5. Each sign below is ±1, so the skeleton is mirrored when
        // an odd number of them is negative.
        val relativeScale = actor.screenScale / screenScale
        attachToSlot(
            slotName, boneName, 0f,
            DirectionUtil.sign(flipState) * DirectionUtil.sign(direction) * DirectionUtil.sign(actor.flipState) * DirectionUtil.sign(actor.direction) * relativeScale,
            0f, 0f, 0f, x, y, 0f, true, actor
        )
        // The parent draws the child through the slot, so the child is hidden on its own.
        dobsDrawnByMyself.add(actor)
        actor.isVisible = false
        actor.attachedParent = this
        // The child's placement is saved before any of it is changed, and detachActor restores it.
        // Each attached actor keeps its own placement in its ProjectionState.
        val projectionStateVal = actor.projectionState
        projectionStateVal.setX(actor.x)
        projectionStateVal.setY(actor.y)
        projectionStateVal.setScale(actor.scale)
        projectionStateVal.setParent(actor.parent)
        projectionStateVal.getBounds().copyFrom(actor.bounds)
        actor.setProjected(false)
        // Rebases the bounds from the old scale to the new one. For example, width 100 at scale 2
        // with relativeScale 0.5 becomes 25.
        actor.bounds.copyFrom(actor.bounds.divide(actor.scale).multiply(relativeScale))
        actor.scale = relativeScale
        actor.x = x
        actor.y = y
        actor.parent = this
    }

    fun detachFromParent() {
        attachedParent?.detachActor(this)
    }

    fun detachActor(actor: SpineActor) {
        // Reverses attachActor: it removes the slot skeleton, then restores projection, parent,
        // position, scale, bounds and visibility from the saved ProjectionState.
        checkNotNull(actor.attachedParent)
        val actorName = actor.name as String
        removeSkeletonFromSlot(actorName)
        dobsDrawnByMyself.remove(actor)
        actor.setProjected(true)
        val projectionStateVal = actor.projectionState
        actor.parent = projectionStateVal.getParent()
        actor.x = projectionStateVal.getX()
        actor.y = projectionStateVal.getY()
        actor.scale = projectionStateVal.getScale()
        actor.bounds.copyFrom(projectionStateVal.getBounds())
        actor.isVisible = true
        actor.attachedParent = null
    }

    open fun resetState() {
        // A held release lock is released first so its callback still runs. With isStarted false,
        // the next show runs activate again.
        if (releaseFlag.value) releaseActor()
        isVisible = false
        setPlay(true)
        isStarted = false
        paused = true
        setPseudoZ(Float.NaN)
        resetAnimations()
        finishActivity()
        onReset()
    }

    /** The end of resetState(). */
    protected open fun onReset() {
    }

    fun finishScriptAndReset() {
        // Finishes the script, if one is set, before resetting.
        script?.finish()
        resetState()
    }

    fun stopScriptAndReset() = finishScriptAndReset()

    fun activate() {
        // Post-update listeners are removed so earlier ones do not carry over into this run.
        val spineObject = spineObject
        spineObject.setPlaying(true)
        spineObject.setUseCulling(true)
        spineObject.onPostUpdate.removeAll()
        updateColorTransform()
        vx = 0f
        isVisible = true
        doActivate()
        isStarted = true
        paused = false
        // The flags are refreshed from the animations present now, then the direction is reset and
        // the hooks run last.
        updateAnimationFlags()
        resetDirection()
        updatePivotAttachment()
        afterActivate()
    }

    fun updateAnimationFlags() {
        // Any of the three turn animations counts; either 45° walk animation sets the 45 flag.
        hasTurnAnimations = spineObject.state.hasAnimation("walk/turn") || spineObject.state.hasAnimation("walk/0_to_45")
            || spineObject.state.hasAnimation("walk/0_to_45_left")
        has45Animations = spineObject.state.hasAnimation("walk/45") || spineObject.state.hasAnimation("walk/from_45")
    }

    fun getTrackAngle(track: SpineTrackEntry): Int {
        val name = track.animationName ?: return 0
        return getAngleByAnimation(name, track.trackTime, track.trackDuration)
    }

    fun getDirectionFrame(track: SpineTrackEntry, cameraDirectionIndex: Int): Int {
        // Truncated toward zero: with the default fraction of 0.5, a 31-frame track gives frame
        // 15.
        return (track.frameCount * getFrameFraction(cameraDirectionIndex)).toInt()
    }

    open fun getFrameFraction(cameraDirectionIndex: Int): Float {
        // 0.5 when the adjusted index is 2, otherwise 0.
        return if (getAdjustedDirection(cameraDirectionIndex) == 2) .5f else 0f
    }

    /**
     * Walk offset for the given animation angle, scaled by the speed
     */
    fun getOffsetForAngle(animationAngle: Int): Vector2 {
        val v = when (animationAngle) {
            // Angles 0 and 180 use the stride scaled by depth, and 90 and 270 use the lateral
            // offset. The other accepted angles, such as 45, 135, 225 and 315, use
            // diagonalDistance, which stays NaN until heading is set. For example, heading 20
            // gives (14.14, 14.14) before rotation.
            0, 180 -> Vector2(strideLength * zScale, 0f)
            90, 270 -> Vector2(0f, lateralOffset)
            else -> {
                val angle = animationAngle - 45
                check(angle % 90 == 0 && angle / 90 <= 3)
                val value = diagonalDistance
                Vector2(value, value)
            }
        }
        // The base vector is rotated toward the angle, then scaled by speedScale and uiScale.
        return v.rotate(ArenaAngles.getRotation(animationAngle)).multiply(speedScale).multiply(CoreGlobals.uiScale)
    }

    fun getWalkSetSkeleton(): WalkSetPart? {
        return getActiveWalkSet()?.skeletonPart
    }

    fun isWalkLooped(): Boolean {
        val walkSet = getActiveWalkSet()
        return walkSet != null && walkSet.isLooped
    }

    fun isWalkMirrored(): Boolean {
        val walkSet = getActiveWalkSet()
        return walkSet != null && walkSet.isMirrored
    }

    fun getWalkFirstFrame(): Int? {
        return getActiveWalkSet()?.firstFrame
    }

    fun getWalkLastFrame(): Int? {
        return getActiveWalkSet()?.lastFrame
    }

    fun getActiveWalkSet(): WalkSet? {
        // Running always uses runWalkSet. Otherwise the chain ends at defaultWalkSet, so a walk
        // set is always returned.
        if (walkType == "run") return runWalkSet
        return walkOverride ?: walkPreset?.walkSet ?: defaultWalkSet
    }

    fun buildAnimationName(name: String): String {
        // Prefix order: the override's name, then the default walk set's name when walkType is
        // "walk", then the preset name with its walk set name (or "walk"), and finally walkType.
        // For example, preset "dog" with an unnamed walk set gives "dog/walk/0"; runWalkSet is not
        // consulted here.
        var walkSet = walkOverride
        if (walkSet == null && walkType == "walk") {
            walkSet = defaultWalkSet
        }
        var prefix: String? = walkSet?.name
        if (prefix == null) {
            val preset = walkPreset
            if (preset != null) {
                prefix = preset.name
                val presetWalkSet = preset.walkSet
                if (presetWalkSet != null) {
                    prefix = prefix + "/" + (presetWalkSet.name ?: "walk")
                }
            }
        }
        return (prefix ?: walkType) + "/" + name
    }

    fun runScriptLoaded(script: Script, callback: ((Script) -> Unit)? = null) {
        // The script runs after the skeleton has loaded, and only if the actor has not been
        // disposed meanwhile.
        loadAsync {
            if (!isDisposed) {
                runScript(script, callback)
            }
        }
    }

    protected open fun isActivityAllowed(request: String): Boolean {
        // The base class allows no activity.
        return false
    }

    open fun getAnimationBounds(): Rectangle {
        return spineObject.getBounds(0).multiply(scale)
    }

    /**
     * Measures bounds in the idle animation when one is set, falling back to the default skin
     * while the skeleton has no skin.
     */
    open fun getSetupBounds(): Rectangle {
        // The skin is changed temporarily and restored afterwards. With an idle animation, track 0
        // plays it for one zero-length update and then every track is emptied, without touching
        // animNames or animTracks.
        val currentSkin = spineObject.skeleton.skin
        var skinChanged = false
        val fallbackSkin = defaultSkin
        if (currentSkin == "" && fallbackSkin != null) {
            if (spineObject.isLoaded) {
                spineObject.skeleton.skin = fallbackSkin
            }
            skinChanged = true
        }
        val result: Rectangle
        if (idleAnimation != null) {
            val state = spineObject.state
            state.setAnimation(0, checkNotNull(idleAnimation), true)
            spineObject.update(0f)
            result = spineObject.getBounds(0)
            spineObject.state.clearTrack(0)
            spineObject.state.setEmptyAnimations(0f)
        } else {
            result = spineObject.getBounds(1)
        }
        if (skinChanged && spineObject.isLoaded) {
            spineObject.skeleton.skin = currentSkin
        }
        return result.multiply(scale)
    }

    open fun getLoopAnimationNames(): Set<String> {
        // The union of the walk and run sets; "stand" and "rotation/0" occur in both.
        return getLoopAnimations("walk") + getLoopAnimations("run")
    }

    override fun doAdded() {
        super.doAdded()
        // The skeleton's playing state follows the actor's play state when it is added.
        spineObject.setPlaying(isPlayState)
        landscapeView.context.onChange.add(::onLandscapeContextChange)
        if (isLoaded) {
            updateColorTransform()
        }
        // The pivot flag is subscribed on the main thread, and doRemoved unsubscribes it the same
        // way.
        getMainThreadController().post {
            CoreGlobals.showActorPivots.add(::onShowActorPivotsChange)
        }
    }

    override fun doPlayStateChange(isPlay: Boolean) {
        if (content !is SpineObject) return
        // The argument is not used; the current isPlayState is applied instead.
        spineObject.setPlaying(isPlayState)
    }

    override fun doRemoved() {
        super.doRemoved()
        landscapeView.context.onChange.remove(::onLandscapeContextChange)
        getMainThreadController().post {
            CoreGlobals.showActorPivots.remove(::onShowActorPivotsChange)
        }
    }


    /** Shows the actor: the first time it activates it (see [activate]), later it only makes it visible. */
    fun show() {
        if (!isStarted) activate() else isVisible = true
    }

    val isShown: Boolean
        get() = isStarted && isVisible

    /**
     * The drawn scale: the actor's scale times the projector's once the actor is in the landscape,
     * the actor's scale alone before.
     */
    @get:JvmName("pixelScaleValue")
    val pixelScale: Float
        get() = scale * (projector?.scale ?: 1f)

    /** The call forms of skinNames, skinName, flipState, assetName, activity and skin. */
    @JvmName("setSkinNamesFun") fun setSkinNames(value: Array<String>) {
        skinNames = value
    }

    @JvmName("setSkinNameFun") fun setSkinName(value: String) {
        skinName = value
    }

    @JvmName("setFlipStateFun") fun setFlipState(value: Int) {
        flipState = value
    }

    @JvmName("getAssetNameFun") fun getAssetName(): String = assetName

    /** The skeleton file (without ".zip") under the names actors set it by. */
    fun setAssetFolder(value: String) = setFileName(value)

    fun setSkeletonName(value: String) = setFileName(value)

    /** Requests an activity: it is pending (goingActivity) until enterGoingActivity() enters it. */
    @JvmName("setActivityFun") fun setActivity(value: String?) {
        goingActivity = value
    }

    @JvmName("setSkinFun") fun setSkin(value: String?) {
        skin = value
    }

    /** The spine object under the name some actors read it by. */
    val spineObject2: SpineObject
        get() = spineObject

    /** Shows [name] on track 0 held at [frame] (see setAnimationFrame). */
    fun playAnimationFrame(name: String, frame: Int = 0): SpineTrackEntry = setAnimationFrame(name, frame)

    /** Plays [name] on track 0, looping. */
    fun playActorAnimation(name: String): SpineTrackEntry = playAnimation(0, name, loop = true)

    /** Empties the track (no mix) and forgets what played on it. */
    fun clearTrack(trackIndex: Int = 0) {
        spineObject.state.clearTrack(trackIndex)
        animNames[trackIndex] = ""
        animTracks[trackIndex] = null
    }

    /** The name of the actor this one is drawn in order with (the depth sort keys on it). */
    var sortName: String? = null
        private set

    @JvmName("setSortNameFun") fun setSortName(value: String?) {
        sortName = value
    }

    /** Shows the pivot dot of this actor even when actor pivots are off. */
    @JvmName("setShowPivotsFun") fun setShowPivots(value: Boolean) {
        debugPivot = value
        if (isLoaded) updatePivotAttachment()
    }

    @JvmName("getRunSpeedFun") fun getRunSpeed(): Float = runSpeed

    /** In a display parent (an arena actor: in the arena, or attached to another actor). */
    fun isAttached(): Boolean = parent != null

    /** Enters the pending activity, if one is pending (the lenient form of enterGoingActivity). */
    fun enterGoingActivityIfPending() {
        if (goingActivity != null) enterGoingActivity()
    }

    /**
     * The sun's elevation in degrees at the landscape's place and moment (negative below the
     * horizon); see LandscapeContext.Astro.
     */
    fun getSunElevation(): Double = context.astro.getSunElevation()

    companion object {
        // Animation names built from the prefix, plus "stand" and "rotation/0", which do not
        // depend on it.
        private fun getLoopAnimations(prefix: String): Set<String> {
            return setOf(
                "$prefix/turn", "$prefix/start", "$prefix/stop", "$prefix/end", "$prefix/finish",
                "$prefix/stay", "stand", "$prefix/default", "$prefix/0", "rotation/0"
            )
        }

        fun getDirectionSuffix(directionIndex: Int): String {
            // 1 maps to "_left" and 2 to "_right"; every other index maps to the empty string.
            return when (directionIndex) {
                1 -> "_left"
                2 -> "_right"
                else -> ""
            }
        }
    }
}
