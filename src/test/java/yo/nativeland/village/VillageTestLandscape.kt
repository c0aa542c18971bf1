package yo.nativeland.village

import java.util.GregorianCalendar
import java.util.TimeZone
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.model.landscape.LandscapeActions
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.landscape.ui.LandscapeAction
import yo.lib.mp.model.landscape.ui.LandscapeActionCategory

/** A village landscape set up (init) at noon of the 15th of [month] (Calendar) in [country]. */
internal fun villageAt(month: Int, country: String?, vararg actionIds: String): Pair<VillageLandscape, List<LandscapeAction>> {
    val actions = actionIds.map { LandscapeAction(it, false, false, null) }
    val manifest = LandscapeManifest(LandscapeActions(listOf(LandscapeActionCategory("all", "all", actions))))
    val time = GregorianCalendar(TimeZone.getTimeZone("UTC")).apply { set(2025, month, 15, 12, 0) }.timeInMillis
    val landscape = VillageLandscape()
    landscape.init(LandscapeContext(time, country), LandscapeInfo("village", manifest), Renderer(), Stage(), "")
    return landscape to actions
}
