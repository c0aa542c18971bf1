package yo.lib.mp.gl.landscape.core

import rs.lib.mp.gl.core.Camera
import yo.lib.mp.gl.landscape.context.LandscapeContext
import rs.lib.mp.pixi.DisplayContainer
import yo.lib.mp.gl.landscape.parts.ContainerPart
import yo.lib.mp.gl.landscape.sky.model.SkyModel
import yo.lib.mp.model.landscape.LandscapeTransform

/**
 * How the landscape is seen: its root part, the projection of its world onto the view, the view
 * size and scales, and the depth range. Actors reach the landscape and its context through it.
 */
class ActorContext(val landscape: Landscape) {
    val rootPart = ContainerPart()

    val projector = LandscapeProjector()

    val depthRange = DepthRange()


    var parallaxDistance = 0f
        private set
    var parallaxFactor = 1f
        private set
    var zoom = 1f
        private set

    var camera: Camera? = null
        private set

    val skyModel = SkyModel({ getViewWidth() }, { getViewHeight() })

    /** A zoom of the view set by scenes; null for none. */
    var landscapeTransform: LandscapeTransform? = null

    /** The view's display root. */
    val view = View()

    /** The screen's density scale (the vector scale). */
    val dpiScale: Float
        get() = landscape.vectorScale

    /** The size of one design unit on this screen (the vector scale). */
    fun unitScale(): Float = landscape.vectorScale

    inner class View {
        fun root(): DisplayContainer = rootPart.container

        /** Screen pixels per world unit at the content scale. */
        val pixelScale: Float
            get() = projector.scale

        val center: rs.lib.mp.math.Vector2
            get() = rs.lib.mp.math.Vector2(getViewWidth() / 2f, getViewHeight() / 2f)
    }

    val context: LandscapeContext
        get() = landscape.context

    /** This context under the name scripts read it by. */
    val renderContext: ActorContext
        get() = this

    fun setParallax(distance: Float, factor: Float) {
        parallaxDistance = distance
        parallaxFactor = factor
    }

    fun setContentScale(scale: Float) {
        projector.scale = scale
    }

    fun setZoom(value: Float) {
        zoom = value
    }

    fun setFocalLength(value: Float) {
        projector.focalLength = value
    }

    fun getViewWidth(): Float = landscape.viewWidth

    fun getViewHeight(): Float = landscape.viewHeight

    fun getVectorScale(): Float = landscape.vectorScale

    /**
     * The camera places the projection: world x 0 shows at pivotX + x, the horizon at y, and the
     * depth range runs from near to far. The camera stands as high as shows the ground at the near
     * depth on the view's bottom edge, so the ground from near to far lies inside the view.
     */
    fun setCamera(camera: Camera) {
        this.camera = camera
        projector.pivotX = camera.pivotX + camera.x
        projector.horizonY = camera.y
        projector.cameraHeight = (getViewHeight() - camera.y) * camera.near / projector.focalLength
        depthRange.near = camera.near
        depthRange.far = camera.far
    }

    class DepthRange {
        var near = 1f
        var far = 1000f
    }
}
