package yo.lib.mp.gl.landscape.parts

/** Stand-in for the ground picture, [width] by [depth] world units. Nothing is drawn. */
class GroundPart(id: String, width: Float, val depth: Float) : StaticObjectPart(id, width) {
    /** The bottom layer of the landscape. */
    var isGroundLayer = false
}
