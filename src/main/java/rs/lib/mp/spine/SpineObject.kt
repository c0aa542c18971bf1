package rs.lib.mp.spine

import rs.core.event.Signal
import rs.core.time.Ticker
import rs.lib.mp.math.Vector2
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.Texture

/**
 * Stand-in for a skeletal-animation display object: nothing is drawn and no skeleton file is
 * read. Once loaded (by [SpineObjectLoadTask]) it follows the main ticker: while playing, each
 * tick advances its [state] by the step in seconds, then tells [onPostUpdate]. Bones sit at
 * (0, 0); bounds are a fixed non-empty rectangle; slot colours, attachments and bone changes are
 * kept as plain data.
 */
class SpineObject(val spineManager: RsSpineManager) : DisplayObject() {
    val stateData = SpineStateData()
    val state = SpineAnimationState(stateData)
    val skeleton = SpineSkeleton()

    var isLoaded: Boolean = false
        private set
    var isDisposed: Boolean = false
        private set

    /** -1 until loaded. */
    var skeletonHandle: Int = -1
        private set

    var texture: Texture? = null
        private set

    var isPlaying: Boolean = true
    var playing: Boolean
        @JvmName("getPlayingProp") get() = isPlaying
        @JvmName("setPlayingProp") set(value) {
            isPlaying = value
        }
    @JvmName("setPlayingFun") fun setPlaying(value: Boolean) {
        isPlaying = value
    }

    var isUseCulling: Boolean = false
    @JvmName("setUseCullingFun") fun setUseCulling(value: Boolean) {
        isUseCulling = value
    }

    val onPostUpdate = Signal()

    private val slotTransforms = HashMap<String, FloatArray>()
    private val slotColors = HashMap<String, Any?>()
    private val attachments = HashMap<String, String>()
    private val slotActors = HashMap<String, DisplayObject>()
    private val bonePositions = HashMap<String, Vector2>()
    private val boneScales = HashMap<String, Vector2>()
    private var defaultMix = 0f

    private val tickListener: (Long) -> Unit = { dt ->
        if (isLoaded && isPlaying && !isDisposed) update(dt / 1000f)
    }

    init {
        Ticker.main.onTick.add(tickListener)
    }

    /** Called by the load task: the skeleton is ready with the given skin. */
    internal fun onLoaded(skinName: String) {
        isLoaded = true
        skeletonHandle = 1
        texture = Texture()
        skeleton.skin = skinName
    }

    fun setAnimation(trackIndex: Int, name: String, loop: Boolean, add: Boolean = false): SpineTrackEntry {
        return if (add) state.addAnimation(trackIndex, name, loop, 0f) else state.setAnimation(trackIndex, name, loop)
    }

    fun setEmptyAnimation(trackIndex: Int, add: Boolean, mixDuration: Float) {
        state.setEmptyAnimation(trackIndex, mixDuration)
    }

    /** Advances the animation state by [dt] seconds. */
    fun update(dt: Float) {
        if (!isLoaded || isDisposed) return
        state.update(dt)
        onPostUpdate.dispatch()
    }

    fun setDefaultMix(value: Float) {
        defaultMix = value
    }

    /** A fixed non-empty rectangle, whatever the [mode]. */
    fun getBounds(mode: Int): Rectangle = Rectangle(-50f, -100f, 100f, 100f)

    fun getBonePosition(name: String): Vector2 = Vector2(0f, 0f)

    fun setBonePosition(name: String, position: Vector2) {
        bonePositions[name] = position
    }

    fun setBoneScale(name: String, scale: Vector2) {
        boneScales[name] = scale
    }

    fun setSlotColorTransform(slot: String, transform: FloatArray, copy: Boolean = false) {
        slotTransforms[slot] = if (copy) transform.copyOf() else transform
    }

    fun setSlotColor4(slot: String, color: Any?) {
        slotColors[slot] = color
    }

    fun setAttachment(slot: String, name: String) {
        attachments[slot] = name
    }

    fun attachActorToSlot(
        slot: String, bone: String, mass: Float, scale: Float, angBias: Float, sx: Float, sy: Float,
        x: Float, y: Float, mixDuration: Float, discardSlot: Boolean, actor: DisplayObject,
    ) {
        slotActors[slot] = actor
    }

    fun removeSkeletonFromSlot(slot: String) {
        slotActors.remove(slot)
    }

    override fun dispose() {
        if (isDisposed) return
        isDisposed = true
        Ticker.main.onTick.remove(tickListener)
        texture?.dispose()
        onPostUpdate.removeAll()
    }
}
