package rs.lib.mp.pixi

/** Display helpers of the stand-in renderer. */
object DisplayUtils {
    /** Sets the object's size (validated at once when it is a widget that lays itself out). */
    fun resize(obj: DisplayObject, width: Float, height: Float) {
        obj.width = width
        obj.height = height
    }
}
