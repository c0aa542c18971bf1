/*
 * A village actor that flies a dragon across the scene at random intervals. A TimerScript waits 2
 * to 10 minutes scaled by time speed, and its listener then rolls flyChance. It either starts
 * another timer or loads the culture-based skin and runs DragonFlyThrough. When a script finishes
 * without being cancelled, doScriptFinish arms a new timer, and a disposed actor schedules
 * nothing.
 */
package yo.nativeland.village.dragon

import kotlin.random.Random
import kotlin.random.nextLong
import rs.core.RsEnv
import rs.core.event.EventListener
import rs.lib.mp.script.ScriptRunnable
import rs.lib.mp.script.TimerScript
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.context.Country
import yo.nativeland.village.VillageArena

class Dragon(private val arena: VillageArena) : ArenaActor(arena) {
    companion object {
        private val delayRange = 2 * 60 * 1000L..10 * 60 * 1000L
        private val dragonVariants: Array<String> = arrayOf("1", "2", "3", "4", "5", "6")
    }
    private val scriptListener = object : EventListener<ScriptRunnable> {
        override fun onEvent(value: ScriptRunnable) {
            if (value.isCancelled) {
                return
            }
            decideFlight()
        }
    }

    init {
        setIdleAnimation("fly_1")
        name = "dragon"
        assetName = "dragon"
        setSkinName("dragon")
        skinNames = arrayOf("dragon.skel")
        setFlipState(2)
        scale = 2.5f
        setSkin("dragon")
    }

    private val isFlying: Boolean
        get() = script is DragonFlyThrough

    private fun scheduleNextScript() {
        if (isDisposed) return
        // The wait is divided by RsEnv.timeSpeed(); at speed 2 a 6-minute draw (360000 ms) becomes
        // 180000 ms.
        val script = TimerScript((Random.nextLong(delayRange) / RsEnv.timeSpeed()).toLong())
        script.setTicker(landscape.renderer.ticker)
        script.onFinishSignal.addListener(scriptListener)
        runScript(script)
    }

    private fun decideFlight() {
        // A flight already in progress skips the roll and goes straight to loading the skin and
        // running a new fly-through.
        if (!isFlying && !(Random.nextFloat() < flyChance)) {
            scheduleNextScript()
            return
        }
        loadAsync {
            setSkin(if (context.country == Country.RUSSIA) "zmey" else "dragon")
            runScript(DragonFlyThrough())
        }
    }

    val flyChance: Float
        get() {
            // A camera height in (-6, 1] makes every roll fly; otherwise the chance is 10% with a
            // ready projection, else 1%.
            if (getCameraHeight() <= 1.0 && getCameraHeight() > -6.0) return 1F
            return if (isProjectionReady()) 0.1F else 0.01F
        }

    protected override fun doScriptFinish(script: ScriptRunnable) {
        if (script.isCancelled) return
        scheduleNextScript()
    }

    override fun updateColorTransform() {
        super.updateColorTransform()
        applyLightColor(dragonVariants)
    }
}

/** The landscape's culture, as the dragon picks its skin by it. */
private val yo.lib.mp.gl.landscape.context.LandscapeContext.country: Country
    get() = getCulture()
