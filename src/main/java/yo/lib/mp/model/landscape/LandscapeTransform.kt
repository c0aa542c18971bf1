package yo.lib.mp.model.landscape

import rs.lib.mp.math.Vector2

/** A zoom of the landscape's view: its scale and the point it is panned to. */
class LandscapeTransform {
    var scale = 1f
    var pan = Vector2(0f, 0f)
}
