package yo.lib.mp.gl.landscape.parts.skeleton

import rs.lib.mp.math.Vector2

/** A stride length (world units). */
class FloatValue(val value: Float)

/** Step lengths or offsets of a walk cycle, in order (world units). */
class FloatValues(vararg val values: Float)

/** A range of values, from [min] to [max] ([max] defaults to [min]). */
class ValueRange(val min: Float, val max: Float = min)

/** One step of a walk cycle: its length and sideways width (world units). */
class WalkStep(val length: Float, val width: Float = 0f)

/** Where a bone stands at the start or end of a walk cycle (world units). */
class BoneOffset(val x: Float, val y: Float = 0f)

/** A walk parameter: a length, or an offset vector. */
class Param(val value: Vector2) {
    constructor(length: Float) : this(Vector2(length, 0f))
}

/** A request to play an animation by name. */
class AnimationRequest(val animationName: String)

/**
 * A set of animations an actor switches to for a scene (a folder [name], its walk, its rotation
 * animation, attachment options). Kept as set; the actor reads [name] and [walkSettings].
 */
class SkeletonSettings {
    var name: String? = null
        private set
    var walkSettings: yo.lib.mp.gl.landscape.arena.walk.WalkSet? = null
        private set
    var rotationAnim: String? = null
        private set
    var options: Options? = null
        private set

    fun setName(value: String) {
        name = value
    }

    fun setWalkSettings(value: yo.lib.mp.gl.landscape.arena.walk.WalkSet?) {
        walkSettings = value
    }

    fun setRotationAnim(value: String) {
        rotationAnim = value
    }

    fun setOptions(value: Options) {
        options = value
    }

    /** How attached props follow the skeleton. */
    class Options {
        var flipX = false
            private set
        var autoRotate = false
            private set

        fun setFlipX(value: Boolean) {
            flipX = value
        }

        fun setAutoRotate(value: Boolean) {
            autoRotate = value
        }
    }
}

/** How an actor's body carries on moving when it stops. */
class SkeletonBody {
    var inertia = Inertia.INERTIA
        private set

    fun setInertia(value: Inertia) {
        inertia = value
    }

    enum class Inertia {
        INERTIA, NO_INERTIA
    }
}
