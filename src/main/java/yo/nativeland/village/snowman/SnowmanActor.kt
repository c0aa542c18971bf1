/*
 * Keeps the winter snowman alive on the village arena. While it is visible, it is daytime and it
 * is not destroyed, a random SnowmanLife script runs. The eyes blink on track 1 at random gaps. A
 * tap plays a destroy script that hides the snowman. Changes to visibility, night and destruction
 * all feed the same refreshers for script, blinking and tap handling. Each tick re-reads the local
 * hour and counts the blink timer down, and a tick does nothing while the snowman is hidden.
 */
package yo.nativeland.village.snowman

import rs.core.Clock
import rs.core.random.RandomUtil
import rs.core.time.TimeUtil
import rs.lib.mp.pixi.TouchEvent
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor

class SnowmanActor(private val arena: ArenaActorState) : ArenaActor(arena) {
    private var blinkEnabled = false

    /**
     * -1 means blinking is off; any other value is the milliseconds left until the next blink.
     */
    private var blinkTimer: Long = -1

    private var night = false

    var isDestroyed = false
        set(value) {
            // Only a real change refreshes anything, so setting the same value again doesn't
            // restart the life script.
            if (field == value) return
            field = value
            updateScript()
            updateInteractive()
        }

    // built no longer than three days ago
    val isRecentlyBuilt: Boolean
        get() {
            // The window is 3 days, which is 259,200,000 ms and still fits in Int. A timestamp two
            // days old gives a smaller difference, so it counts as recent.
            return Clock.currentTimeMillis() - landscape.info.getTimestamp("snowman_build_timestamp") <= 3 * 24 * 60 * 60 * 1000
        }

    /** Asset settings under the names the snowman sets them by. */
    private var atlasDir: String? = null
        set(value) {
            field = value
            setTexturePath(value)
        }

    private var skeletonDir: String
        get() = skinName
        set(value) {
            skinName = value
        }

    /** 1: the snowman takes the scene's light colours. */
    private var colorize: Int
        get() = if (colorEnabled) 1 else 0
        set(value) {
            colorEnabled = value != 0
        }

    private var skeletons: Array<String>
        get() = skinNames
        set(value) {
            skinNames = value
        }

    /** The idle animation. */
    private var stateName: String? = null
        set(value) {
            field = value
            setIdleAnimation(value)
        }

    /** The folder of the snowman's sounds. */
    private var soundDir: String? = null

    /**
     * Each assignment goes through the setters above, so the texture path, skin and idle animation
     * are applied while the actor is built.
     */
    init {
        name = "snowman"
        atlasDir = "grandpa"
        skeletonDir = "grandpa"
        colorize = 1
        skeletons = arrayOf("snowman.skel")
        stateName = "idle"
        soundDir = "grandpa"
        scale = 0.78124994f
    }

    private fun blink() {
        playAnimation(1, "eye/blink")
    }

    private fun updateBlink() {
        setBlinkEnabled(isVisible && isLoaded && !night)
        if (night) {
            // keep the eyes on a fixed frame at night
            setAnimationFrame(1, "eye/blink", 3)
        }
    }

    private fun updateInteractive() {
        setInteractive(isVisible && !isDestroyed)
    }

    override fun doStageAdded() {
        super.doStageAdded()
        updateBlink()
        updateScript()
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        setBlinkEnabled(false)
    }

    override fun doTap(e: TouchEvent) {
        // Taps only arrive while updateInteractive has made the actor interactive; otherwise check
        // throws IllegalStateException.
        check(isVisible && !isDestroyed)
        script?.cancel()
        runScript(SnowmanDestroy())
    }

    val isNightTime: Boolean
        get() {
            val time = TimeUtil.getHours(landscape.context.moment.localTime)
            // Day is hours 7 to 21, so hour 6 or hour 22 gives true.
            return !(7 <= time && time < 22)
        }

    fun setBlinkEnabled(willEnable: Boolean) {
        if (blinkEnabled == willEnable) return

        blinkEnabled = willEnable

        // Starting at 0 makes the first blink come on the next tick, since any positive tick
        // length drives the timer below zero.
        blinkTimer = if (willEnable) 0 else -1
    }

    fun setNight(value: Boolean) {
        if (night == value) return
        night = value
        updateScript()
    }

    fun updateScript() {
        if (night || isDestroyed || !isVisible) {
            script?.finish()
            return
        }
        // Cancelling first makes a fresh SnowmanLife replace any script still running.
        script?.cancel()
        runScriptLoaded(SnowmanLife())
    }

    override var isVisible: Boolean
        get() = super.isVisible
        set(value) {
        if (super.isVisible != value) {
            super.isVisible = value
            updateScript()
            updateBlink()
            updateInteractive()
        }
    }

    override fun tick(millis: Long) {
        super.tick(millis)
        if (!isVisible) return
        // Night is re-read every tick while shown; setNight only acts when the hour crosses a
        // boundary.
        setNight(isNightTime)
        updateBlink()
        if (blinkTimer != -1L) {
            blinkTimer -= millis
            if (blinkTimer < 0) {
                // The next gap is random between 1.5 and 8 s; for example, 3.2 gives 3200 ms.
                blinkTimer = (RandomUtil.range(1.5f, 8f) * 1000).toLong()
                blink()
            }
        }
    }

    inner class SnowmanDestroy : ScriptArenaActor("snowman_destroy") {
        override fun doStart() {
            addPlay("destroy")
            // Runs after the destroy animation, hiding the snowman and resetting its build
            // timestamp.
            enqueueCallback {
                this@SnowmanActor.setVisible(false)
                landscapeView.landscape.info.resetTimestamp("snowman_build_timestamp")
            }
        }
    }
}
