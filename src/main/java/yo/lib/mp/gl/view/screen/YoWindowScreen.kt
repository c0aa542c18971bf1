package yo.lib.mp.gl.view.screen

import rs.lib.mp.pixi.DisplayContainer
import yo.lib.mp.gl.view.YoUiFactory

/** Stand-in for the app's main GL screen (the landscape window): it holds the UI factory. */
class YoWindowScreen : DisplayContainer() {
    private val uiFactory = YoUiFactory()

    fun getUiFactory(): YoUiFactory = uiFactory
}
