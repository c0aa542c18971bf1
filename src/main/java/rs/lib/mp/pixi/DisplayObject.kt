package rs.lib.mp.pixi

import rs.core.event.TypedSignal
import rs.lib.mp.math.Vector2

/**
 * Stand-in for the renderer's display object: nothing is drawn. It keeps what is set on it
 * (name, parent, position, size, scale, alpha, visibility, colour) as plain data, knows the stage
 * it hangs under and passes stage-added/removed to its hooks.
 *
 * Callers use both property and call forms (`x` and `setX()`), so each such property has
 * JVM-renamed call forms beside it.
 */
open class DisplayObject {
    open var name: String? = null
    @JvmName("getNameFun") fun getName(): String? = name
    @JvmName("setNameFun") fun setName(value: String?) {
        name = value
    }

    open var parent: DisplayContainer? = null
    @JvmName("getParentFun") fun getParent(): DisplayContainer? = parent
    fun requireParent(): DisplayContainer = checkNotNull(parent)

    open var x: Float = 0f
    @JvmName("getXFun") fun getX(): Float = x
    @JvmName("setXFun") fun setX(value: Float) {
        x = value
    }

    open var y: Float = 0f
    @JvmName("getYFun") fun getY(): Float = y
    @JvmName("setYFun") fun setY(value: Float) {
        y = value
    }

    open var width: Float = 0f
    @JvmName("getWidthFun") fun getWidth(): Float = width
    @JvmName("setWidthFun") fun setWidth(value: Float) {
        width = value
    }

    open var height: Float = 0f
    @JvmName("getHeightFun") fun getHeight(): Float = height
    @JvmName("setHeightFun") fun setHeight(value: Float) {
        height = value
    }

    open var scale: Float = 1f
    @JvmName("getScaleFun") fun getScale(): Float = scale
    @JvmName("setScaleFun") fun setScale(value: Float) {
        scale = value
    }

    open var alpha: Float = 1f
    @JvmName("getAlphaFun") fun getAlpha(): Float = alpha
    @JvmName("setAlphaFun") fun setAlpha(value: Float) {
        alpha = value
    }

    open var isVisible: Boolean = true
    var visible: Boolean
        @JvmName("getVisibleProp") get() = isVisible
        @JvmName("setVisibleProp") set(value) {
            isVisible = value
        }
    @JvmName("setVisibleFun") fun setVisible(value: Boolean) {
        isVisible = value
    }

    open var isInteractive: Boolean = false
    @JvmName("setInteractiveFun") fun setInteractive(value: Boolean) {
        isInteractive = value
    }

    private var isTouchable: Boolean = true
    fun setTouchable(value: Boolean) {
        isTouchable = value
    }

    var color: Int = 0xffffff
    @JvmName("setColorFun") fun setColor(value: Int) {
        color = value
    }

    private var pivotX: Float = 0f
    fun setPivotX(value: Float) {
        pivotX = value
    }

    private var pivotY: Float = 0f
    fun setPivotY(value: Float) {
        pivotY = value
    }

    var rotation: Float = 0f
    @JvmName("setRotationFun") fun setRotation(value: Float) {
        rotation = value
    }

    /** The area that takes pointer events, in local coordinates; null = the object's size. */
    var hitRect: Rectangle? = null
    @JvmName("setHitRectFun") fun setHitRect(value: Rectangle?) {
        hitRect = value
    }

    /** A colour transform: 4 multipliers (r, g, b, a) then 4 offsets; created on request. */
    var colorTransform: FloatArray? = null

    /** The colour tints set with [setColorLight] / [setMultColor]; -1 = none. */
    private var lightColor: Int = -1
    private var tintColor: Int = -1

    /** World transform as [a, b, c, d, tx, ty]; [updateWorldTransform] fills the scale (a, d) and tx, ty. */
    @JvmField
    var _worldTransform: FloatArray = floatArrayOf(1f, 0f, 0f, 1f, 0f, 0f)

    /** Pointer events that reach this object. */
    val onMotion = TypedSignal<TouchEvent>()
    @JvmName("getOnMotionFun") fun getOnMotion(): TypedSignal<TouchEvent> = onMotion

    /** Taps on this object. */
    val onTap = TypedSignal<TouchEvent>()

    open val stage: Stage?
        get() = parent?.stage
    @JvmName("getStageFun") fun getStage(): Stage? = stage
    fun requireStage(): Stage = stage ?: throw IllegalStateException("stage missing")
    val isOnStage: Boolean
        get() = stage != null

    fun setColorLight(value: Int) {
        lightColor = value
    }

    fun setMultColor(value: Int) {
        tintColor = value
    }

    fun requestColorTransform(): FloatArray {
        var ct = colorTransform
        if (ct == null) {
            ct = floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)
            colorTransform = ct
        }
        return ct
    }

    /** Nothing is drawn, so the transform set on the object is already "applied". */
    fun applyColorTransform() {
    }

    fun removeFromParent() {
        parent?.removeChild(this)
    }

    open fun updateWorldTransform() {
        val p = parent
        if (p != null) p.updateWorldTransform()
        val parentScale = p?._worldTransform?.get(0) ?: 1f
        _worldTransform[0] = parentScale * scale
        _worldTransform[3] = parentScale * scale
        _worldTransform[4] = (p?._worldTransform?.get(4) ?: 0f) + parentScale * (x - pivotX * scale)
        _worldTransform[5] = (p?._worldTransform?.get(5) ?: 0f) + parentScale * (y - pivotY * scale)
    }

    /** Maps a stage point into this object's coordinates (translation and scale). */
    fun globalToLocal(point: Vector2, out: Vector2): Vector2 {
        updateWorldTransform()
        val px = point.values[0]
        val py = point.values[1]
        out.values[0] = (px - _worldTransform[4]) / _worldTransform[0]
        out.values[1] = (py - _worldTransform[5]) / _worldTransform[3]
        return out
    }

    /** True when the stage point (px, py) falls into [hitRect] or the object's size. */
    fun hitTest(px: Float, py: Float): Boolean {
        val local = globalToLocal(Vector2(px, py), Vector2())
        return (hitRect ?: Rectangle(0f, 0f, width, height)).contains(local.values[0], local.values[1])
    }

    open fun validate() {
    }

    open fun dispose() {
    }

    /** Called when the object gets onto the stage (directly or with an ancestor). */
    open fun doStageAdded() {
    }

    /** Called before the object leaves the stage. */
    open fun doStageRemoved() {
    }

    internal open fun dispatchStageAdded() {
        doStageAdded()
    }

    internal open fun dispatchStageRemoved() {
        doStageRemoved()
    }
}
