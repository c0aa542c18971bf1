package rs.lib.mp.gl.core

/**
 * Stand-in for the scene camera: nothing is drawn through it; it keeps its position, pivot and
 * depth range (set with calls, read as properties).
 */
class Camera {
    var x = 0f
    @JvmName("setXFun") fun setX(value: Float) {
        x = value
    }

    var y = 0f
    @JvmName("setYFun") fun setY(value: Float) {
        y = value
    }

    var pivotX = 0f
    @JvmName("setPivotXFun") fun setPivotX(value: Float) {
        pivotX = value
    }

    var near = 0f
    @JvmName("setNearFun") fun setNear(value: Float) {
        near = value
    }

    var far = 0f
    @JvmName("setFarFun") fun setFar(value: Float) {
        far = value
    }

    /** Distance in meters to pseudo-Z. */
    @JvmField
    var pseudoZScale: Float = 1f
}
