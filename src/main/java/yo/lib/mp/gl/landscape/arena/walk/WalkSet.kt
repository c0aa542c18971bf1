package yo.lib.mp.gl.landscape.arena.walk

import yo.lib.mp.gl.landscape.parts.skeleton.BoneOffset
import yo.lib.mp.gl.landscape.parts.skeleton.FloatValue
import yo.lib.mp.gl.landscape.parts.skeleton.FloatValues
import yo.lib.mp.gl.landscape.parts.skeleton.Param
import yo.lib.mp.gl.landscape.parts.skeleton.ValueRange
import yo.lib.mp.gl.landscape.parts.skeleton.WalkStep
import yo.lib.mp.gl.landscape.parts.skeleton.WalkSetPart

/**
 * One way of walking: the animation folder ([name]; null leaves it to the actor), the speed
 * factor ([speed]; NaN leaves it to the actor), whether the cycle loops or is mirrored, and its
 * frame range. The stride data that the drawn walk cycle is fitted with (offsets, stride and step
 * lengths, step frames...) is kept as set: nothing is drawn, so nothing reads it.
 */
open class WalkSet {
    var name: String? = null

    @set:JvmName("speedValue")
    var speed: Float = Float.NaN

    var lightPart: WalkSetPart? = null
    var skeletonPart: WalkSetPart? = null
    var isLooped = false

    @set:JvmName("mirroredValue")
    var isMirrored = false

    var firstFrame: Int? = null
    var lastFrame: Int? = null

    /** The stride data, by setting name. */
    val strideData = LinkedHashMap<String, Any?>()

    fun setAnimation(value: String) {
        name = value
    }

    fun setAnimationName(value: String) {
        name = value
    }

    fun setPrefix(value: String) {
        name = value
    }

    fun setSpeed(value: Float) {
        speed = value
    }

    fun setMirrored(value: Boolean) {
        isMirrored = value
    }

    fun setEnabled(value: Boolean) = keep("enabled", value)
    fun setStartOffset(value: BoneOffset) = keep("startOffset", value)
    fun setEndOffset(value: BoneOffset) = keep("endOffset", value)
    fun setStartOffsets(value: Any?) = keep("startOffsets", value)
    fun setEndOffsets(value: Any?) = keep("endOffsets", value)
    fun setMinStride(value: FloatValue) = keep("minStride", value)
    fun setMaxStride(value: FloatValue) = keep("maxStride", value)
    fun setStepLengths(value: FloatValues) = keep("stepLengths", value)
    fun setStepOffsets(value: FloatValues) = keep("stepOffsets", value)
    fun setStepRange(value: ValueRange) = keep("stepRange", value)
    fun setSpeedRange(value: ValueRange) = keep("speedRange", value)
    fun setMinSteps(value: Int) = keep("minSteps", value)
    fun setMaxSteps(value: Int) = keep("maxSteps", value)
    fun setRandomize(value: Boolean) = keep("randomize", value)
    fun setStepLength(value: Param) = keep("stepLength", value)
    fun setStepWidth(value: Param) = keep("stepWidth", value)
    fun setFrameCount(value: Int) = keep("frameCount", value)
    fun setStepFrame(value: Int) = keep("stepFrame", value)
    fun setPrimaryStep(value: WalkStep) = keep("primaryStep", value)
    fun setSecondaryStep(value: WalkStep) = keep("secondaryStep", value)
    fun setPrimaryFrame(value: Int) = keep("primaryFrame", value)
    fun setSecondaryFrame(value: Int) = keep("secondaryFrame", value)
    fun setPrimaryEnabled(value: Boolean) = keep("primaryEnabled", value)
    fun setSecondaryEnabled(value: Boolean) = keep("secondaryEnabled", value)

    private fun keep(key: String, value: Any?) {
        strideData[key] = value
    }
}

/** WalkSet under the names the actors configure their walks by. */
typealias WalkSettings = WalkSet
typealias WalkConfig = WalkSet
typealias WalkProfile = WalkSet
typealias SledWalk = WalkSet

/** The clip played, over [distance] world units, when an actor switches from one gait to another. */
class WalkTransition(val distance: Float, val animationName: String)

/** Where a walk to a destination stops: at the closest reachable point, or past it. */
enum class WalkMode {
    CLOSEST_TO_DST, AFTER_DST
}

typealias DestinationMode = WalkMode
