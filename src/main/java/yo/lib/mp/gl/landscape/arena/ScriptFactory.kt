package yo.lib.mp.gl.landscape.arena

import rs.lib.mp.script.ScriptRunnable

/**
 * How to launch a scene script: where (area or spot, start x), facing which way, whether it runs
 * alone; [createScript] makes the script. The where is the arena's own type (the village's areas
 * and spots), kept as given.
 */
abstract class ScriptFactory {
    var area: Any? = null
        private set
    var spot: Any? = null
        private set
    var startX = Float.NaN
        private set
    var direction = 0
        private set
    var isExclusive = false
        private set
    var isDirectionSwitch = true
        private set

    fun setArea(value: Any?) {
        area = value
    }

    fun setSpot(value: Any?) {
        spot = value
    }

    fun setStartX(value: Float) {
        startX = value
    }

    fun setDirection(value: Int) {
        direction = value
    }

    fun setExclusive(value: Boolean) {
        isExclusive = value
    }

    fun setDirectionSwitch(value: Boolean) {
        isDirectionSwitch = value
    }

    abstract fun createScript(): ScriptRunnable
}

/** ScriptFactory under the name some scenes are launched by. */
typealias ArenaPlayScript = ScriptFactory
