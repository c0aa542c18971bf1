package yo.nativeland.village.flying

import java.time.Instant
import rs.core.Clock
import rs.core.CoreFlags
import rs.core.time.Ticker
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.model.landscape.LandscapeActions
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.landscape.ui.LandscapeActionCategory
import yo.nativeland.village.TestVillage
import yo.nativeland.village.VillageArena
import yo.nativeland.village.VillageLandscape

/**
 * Runs [block] with a loaded, attached and playing village at [iso] (UTC) in [country], in test
 * mode (the villagers are loaded but start no daily life of their own), then disposes it and
 * drops what it left on the clock. (TestVillage's dates are all on the 15th, when Ded Moroz does
 * not ride.)
 */
internal fun <T> withVillage(iso: String, country: String, block: (VillageArena) -> T): T {
    CoreFlags.isTest = true
    val time = Instant.parse(iso).toEpochMilli()
    Clock.setTime(time)
    val landscape = VillageLandscape()
    landscape.init(LandscapeContext(time, country), LandscapeInfo("village", LandscapeManifest(LandscapeActions(listOf(LandscapeActionCategory("all", "all", emptyList()))))), Renderer(), Stage(), "assets://landscape/village")
    landscape.createLoadTask().start()
    landscape.attach()
    landscape.setPlay(true)
    Ticker.main.tick(16)
    try {
        return block(landscape.arena)
    } finally {
        landscape.dispose()
        TestVillage.resetEngine()
    }
}

/** Advances the one clock by [ms], in steps of [stepMs], calling [each] after every step. */
internal fun advance(ms: Long, stepMs: Long = 50, each: () -> Unit = {}) {
    var t = 0L
    while (t < ms) {
        Ticker.main.tick(stepMs)
        t += stepMs
        each()
    }
}
