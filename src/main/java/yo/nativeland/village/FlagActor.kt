/*
 * A landscape actor named "flag", drawn as a 1 by 20 quad scaled by DPI and pivoted at half its
 * width and its full height.
 */
package yo.nativeland.village

import rs.lib.mp.pixi.Quad
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.core.ActorContext

class FlagActor(view: ActorContext) : LandscapeActor(view, Quad().apply {
    setWidth(1 * view.dpiScale)
    setHeight(20 * view.dpiScale)
    setColor(0xAF1900)
    setPivotX(width / 2f)
    setPivotY(height.toFloat())
})
{
    init {
        setName("flag")
    }
}
