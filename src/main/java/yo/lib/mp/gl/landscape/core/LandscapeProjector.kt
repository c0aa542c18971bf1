package yo.lib.mp.gl.landscape.core

import rs.lib.mp.math.Vector2
import rs.lib.mp.math.Vector3

/**
 * Pinhole projection of the landscape's world (x right, y down with the ground at 0, so what
 * flies has a negative y; z depth away from the viewer) onto the screen (x right, y down). At
 * depth z one world unit covers focalLength / z pixels; world x = cameraX appears at screen x =
 * pivotX, and the camera looks from cameraHeight above the ground, its eye level at screen y =
 * horizonY. "Ground" points are (x, z) at y 0.
 */
class LandscapeProjector {
    var focalLength = 1000f
    var cameraX = 0f
    var pivotX = 0f
    var cameraHeight = 0f
    var horizonY = 0f

    /** The content scale the actors are drawn at. */
    var scale = 1f

    fun scaleAt(z: Float): Float = focalLength / z

    fun projectX(x: Float, z: Float): Float = pivotX + (x - cameraX) * scaleAt(z)

    fun projectY(y: Float, z: Float): Float = horizonY + (cameraHeight + y) * scaleAt(z)

    /** A ground point (x, z) to the screen. */
    fun project(ground: Vector2): Vector2 = Vector2(projectX(ground.data[0], ground.data[1]), projectY(0f, ground.data[1]))

    fun project(p: Vector3): Vector2 = Vector2(projectX(p.data[0], p.data[2]), projectY(p.data[1], p.data[2]))

    fun unprojectX(screenX: Float, z: Float): Float = cameraX + (screenX - pivotX) / scaleAt(z)

    fun unprojectY(screenY: Float, z: Float): Float = (screenY - horizonY) / scaleAt(z) - cameraHeight

    /** The depth at which the ground (height 0) shows at [screenY]; below the horizon only. */
    fun findZForScreenY(screenY: Float): Float = cameraHeight * focalLength / (screenY - horizonY)

    /** A screen point on the ground back to the ground point (x, z). */
    fun unproject(screen: Vector2): Vector2 {
        val z = findZForScreenY(screen.data[1])
        return Vector2(unprojectX(screen.data[0], z), z)
    }

    /** A screen length to a world length at the content scale. */
    fun toWorldY(screenY: Float): Float = screenY / scale
}
