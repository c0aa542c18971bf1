package yo.lib.mp.gl.landscape.context

import rs.core.event.TypedSignal

/** The context's culture, and a signal when a change of location changes it. */
class CultureController(private val context: LandscapeContext) {
    val culture: Culture
        get() = context.getCulture()

    val onChange = TypedSignal<CultureController>()
}
