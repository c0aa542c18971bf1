/*
 * Sets up a non-interactive bug actor with its asset, skeleton skin and a 0.15 scale, shows it
 * once initialized, and exposes runScriptLoaded under a public name.
 */
package yo.nativeland.village.bug

import rs.lib.mp.script.Script
import yo.lib.mp.gl.landscape.arena.ArenaActor

/** A bug flying low across the village (model: the dragonfly). */
class BugActor(val bugs: Bugs) : ArenaActor(bugs.villageArena) {
    init {
        name = "bug"
        isInteractive = false
        assetName = "bug"
        // Follows the asset name set on the line above, so the skin is "bug" too.
        skinName = assetName
        skinNames = arrayOf("bug.skel")
        scale = 0.15f
    }

    override fun onInitialized() {
        isVisible = true
    }

    fun runScriptWhenLoaded(script: Script) = runScriptLoaded(script)
}
