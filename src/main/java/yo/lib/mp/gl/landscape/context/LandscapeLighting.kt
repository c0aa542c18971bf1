package yo.lib.mp.gl.landscape.context

import rs.lib.mp.color.ColorTransformUtil

/**
 * Stand-in for the landscape's lighting of one object: fills [ct] with the ambient colour, or with
 * the light colour for the "light" layer. Nothing is drawn, so [distance] (depth as a fraction of
 * the far plane, which would add haze) is not applied.
 */
fun LandscapeContext.fillColorTransform(ct: FloatArray, distance: Float, layer: String = "default") {
    ColorTransformUtil.setColor(ct, if (layer == "light") lightColor else ambientColor)
}

/** fillColorTransform under the name the village reads it by. */
fun LandscapeContext.applyLighting(ct: FloatArray, distance: Float, layer: String = "default") =
    fillColorTransform(ct, distance, layer)
