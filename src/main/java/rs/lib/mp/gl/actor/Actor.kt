package rs.lib.mp.gl.actor

import rs.core.DirectionUtil
import rs.core.event.TypedSignal
import rs.lib.mp.math.Vector2
import rs.lib.mp.math.Vector3
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.DisplayObject

/**
 * An actor: a display object placed in the world (worldX/Y/Z), facing a direction (see
 * DirectionUtil), around a [content] object (a skeleton for the landscape's actors). Setting the
 * direction to another value tells [onDirectionChange]. Drawing and projection are not done
 * here. Callers use both property and call forms (`worldX` and `setWorldX()`), so the call forms
 * stand beside the properties under other JVM names.
 */
open class Actor(content: DisplayObject) : DisplayContainer() {

    var content: DisplayObject = content

    open var worldX: Float = 0f
    @JvmName("getWorldXFun") fun getWorldX(): Float = worldX
    @JvmName("setWorldXFun") fun setWorldX(value: Float) {
        worldX = value
    }

    open var worldY: Float = 0f
    @JvmName("getWorldYFun") fun getWorldY(): Float = worldY
    @JvmName("setWorldYFun") fun setWorldY(value: Float) {
        worldY = value
    }

    open var worldZ: Float = 0f
    @JvmName("getWorldZFun") fun getWorldZ(): Float = worldZ
    @JvmName("setWorldZFun") fun setWorldZ(value: Float) {
        worldZ = value
    }

    /** Told (with this actor) when [direction] changes. */
    val onDirectionChange = TypedSignal<Actor>()

    open var direction: Int = 0
        set(value) {
            if (field == value) return
            field = value
            onDirectionChange.dispatch(this)
        }
    @JvmName("getDirectionFun") fun getDirection(): Int = direction
    @JvmName("setDirectionFun") fun setDirection(value: Int) {
        direction = value
    }

    /** −1 facing left, +1 facing right, 0 otherwise. */
    val directionSign: Float
        get() = DirectionUtil.sign(direction)

    /** The scale at which the actor shows on screen. */
    open var screenScale: Float = 1f

    /** The scale that depth gives the actor. */
    open var zScale: Float = 1f

    /** The actor's place on screen: the display x and y. */
    open var screenX: Float
        get() = x
        set(value) {
            x = value
        }

    var screenY: Float
        get() = y
        set(value) {
            y = value
        }

    var isDisposed: Boolean = false
        private set
    @JvmName("isDisposedFun") fun isDisposed(): Boolean = isDisposed

    /** True once the actor's script has left the scene ([exited]). */
    var isExited: Boolean = false
        private set

    var worldPositionXY: Vector2
        get() = Vector2(worldX, worldY)
        set(p) {
            worldX = p.x
            worldY = p.y
        }
    @JvmName("getWorldPositionXYFun") fun getWorldPositionXY(): Vector2 = worldPositionXY
    @JvmName("setWorldPositionXYFun") fun setWorldPositionXY(p: Vector2) {
        worldPositionXY = p
    }

    /** The place on the ground: (worldX, worldZ). */
    var worldPositionXZ: Vector2
        get() = Vector2(worldX, worldZ)
        set(p) {
            worldX = p.x
            worldZ = p.y
        }
    @JvmName("getWorldPositionXZFun") fun getWorldPositionXZ(): Vector2 = worldPositionXZ
    @JvmName("setWorldPositionXZFun") fun setWorldPositionXZ(p: Vector2) {
        worldPositionXZ = p
    }

    var worldPosition: Vector3
        get() = Vector3(worldX, worldY, worldZ)
        set(p) {
            worldX = p.x
            worldY = p.y
            worldZ = p.z
        }
    @JvmName("getWorldPositionFun") fun getWorldPosition(): Vector3 = worldPosition
    @JvmName("setWorldPositionFun") fun setWorldPosition(p: Vector3) {
        worldPosition = p
    }

    /** The projector that places the actor on screen; only actors in a landscape have one. */
    open fun requireProjector(): yo.lib.mp.gl.landscape.core.LandscapeProjector =
        throw IllegalStateException("actor $name is not in a landscape")

    /** The actor's script has left the scene. */
    open fun exited() {
        isExited = true
    }

    override fun dispose() {
        if (isDisposed) return
        isDisposed = true
        doDispose()
        onDirectionChange.removeAll()
        super.dispose()
    }

    /** Called once by [dispose]. */
    protected open fun doDispose() {}
}
