/*
 * Keeps the village tractor in the arena and switches it between waiting and driving. An idle
 * TimerScript of random length runs first. When it ends uninterrupted, tryStartTrip either waits
 * again, while the current level is the road, or loads the skeleton and runs a TractorScript. When
 * that script ends uninterrupted, another wait is scheduled. The skeleton's skin is a composite of
 * body, driver and season dirt, rebuilt whenever the driver skin changes, and the light-line slots
 * follow isLightsOn.
 */
package yo.nativeland.village.tractor

import kotlin.random.Random
import kotlin.random.nextLong
import rs.core.CoreConfig
import rs.core.Range
import rs.core.event.EventListener
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.script.ScriptRunnable
import rs.lib.mp.script.TimerScript
import rs.lib.mp.spine.CppSpineCompositeSkin
import rs.lib.mp.spine.SpineSkeleton
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.VillageArena
import yo.nativeland.village.map.VillageLevel

class Tractor(arena: VillageArena) : ArenaActor(arena) {
    companion object {
        /**
         * Bounds of the idle wait before the time scale is applied; Kotlin's nextLong on a range
         * can return either end.
         */
        private val randomDelayRange = 30000L..1200000L
        private val defaultSlots = arrayOf("default", "lights")
        /**
         * The headlight beam slots; TractorScript reads them through getLightLineAttachments to
         * tint them.
         */
        private val lightLineAttachments = arrayOf("light_line2", "light_line")

        fun getLightLineAttachments(): Array<String> = lightLineAttachments
    }

    /** The tractor's top speed (its scripts' walk speed stays below it). */
    var maxSpeed = Float.NaN

    private var compositeSkin: CppSpineCompositeSkin? = null
    private val arena = arena
    private var skin3 = "default"
    /**
     * Setting a different name rebuilds the whole composite skin; setting the same name does
     * nothing.
     */
    var manSkin = "man/blue"
        set(value) {
            if (field == value) return
            field = value
            applySkins()
        }
    var isLightsOn = true
        set(value) {
            if (field == value) return
            field = value
            updateLights()
        }

    /**
     * An interrupted timer starts no trip, so cancelling the wait ends the wait-and-drive cycle.
     */
    private val scriptFinishListener = object : EventListener<ScriptRunnable> {
        override fun onEvent(value: ScriptRunnable) {
            if (value.interrupted) return
            tryStartTrip()
        }
    }

    init {
        idleAnimation = "default"
        name = "tractor"
        setSkeletonName("tractor")
        setSkinName("tractor")
        setSkinNames(arrayOf("tractor.skel"))
        flipState = 2
        scale = 0.17f
        turnSpeed = 1.0f
        maxSpeed = 600.0f
        walkSpeed = 1.0f
        heading = 1.0f
        lateralOffset = 1.0f
    }

    private fun tryStartTrip() {
        if (this.isDisposed || CoreConfig.isStaticMode) return

        // On the road level no trip starts; the tractor waits another random period and then this
        // check runs again.
        if (arena.getLevelTracker().getCurrentLevelId() == VillageLevel.Spot.ROAD) {
            scheduleIdleScript()
            return
        }

        loadAsync { actorLoaded -> startDrive(actorLoaded) }
    }

    private fun startDrive(it: SpineActor) {
        // Direction 1 or 2 with even odds; the script's randomizeSetup picks it again when it
        // activates.
        direction = if (Random.nextFloat() < 0.5f) 1 else 2
        runScript(TractorScript())
    }

    private fun scheduleIdleScript() {
        if (isDisposed) return
        val delay = Random.nextLong(randomDelayRange)
        // The delay is divided by the time scale, so with 60000 drawn and a scale of 2 the timer
        // runs for 30000.
        val script = TimerScript((delay / CoreConfig.getTimeScale()).toLong())
        script.setTicker(landscape.renderer.ticker)
        // The end of the wait leads back to tryStartTrip through this listener.
        script.onFinishSignal.add(scriptFinishListener)
        runScript(script)
    }

    private fun setCompositeSkin(skin: CppSpineCompositeSkin?) {
        // Passing the current skin again returns early, so a composite still in use is not
        // destroyed.
        if (compositeSkin == skin) return
        compositeSkin?.destroy()
        compositeSkin = skin
    }

    private fun applySkins() {
        val composite = CppSpineCompositeSkin("current")
        val skeleton: SpineSkeleton = spineObject.skeleton

        // checkNotNull throws IllegalStateException if the skeleton lacks any of the three skins.
        composite.addSkin(checkNotNull(skeleton.findSkin("tractor/blue")))
        composite.addSkin(checkNotNull(skeleton.findSkin(manSkin)))

        val dirtSkinName = if (landscape.context.getSeasonContext().getSeasonId() == "winter") "dirt/snow" else "dirt/summer"
        composite.addSkin(checkNotNull(skeleton.findSkin(dirtSkinName)))

        // The skeleton switches to the new composite before setCompositeSkin destroys the old one.
        skeleton.setSkin(composite)
        setCompositeSkin(composite)
    }

    override fun computeBounds(): Rectangle {
        // Lights go off while measuring, which leaves the beam attachments out of the box.
        // isLightsOn stays false afterwards. updateLights is called explicitly because the setter
        // returns early when the flag was already false.
        this.isLightsOn = false
        spineObject.state.setAnimation(0, "default", true)
        updateLights()
        // A zero-time update applies the default pose so that getBounds measures it.
        spineObject.update(0.0f)

        val box = spineObject.getBounds(0)
        // The pose is cleared again, and the box is scaled: a 1000-wide box at scale 0.17 gives
        // 170.
        spineObject.state.clearTrack(0)
        spineObject.state.setEmptyAnimations(0.0f)
        return box.scaled(this.scale)
    }

    override fun getSkin3(): String = this.skin3

    override fun updateShadow() {
        spineObject.setSlotColor4("shadow_tractor", arenaActor.getShadowColor())
    }

    override fun doDispose() {
        // The skeleton drops its skin before the composite it uses is destroyed.
        spineObject.skeleton.setSkin("")
        setCompositeSkin(null)
    }

    /**
     * Any script that ends uninterrupted, the drive included, is followed by a new random wait.
     */
    override fun doScriptFinish(script: ScriptRunnable) {
        if (script.interrupted) return
        scheduleIdleScript()
    }

    override fun updateSkin() {
        applySkins()
    }

    /** The shadow colour comes from the arena's light. */
    private val arenaActor
        get() = actorState

    /** The x range the tractor drives over: the view's width at its depth. */
    fun getWalkRange(): Range = Range(actorState.getEdge(1, worldZ), actorState.getEdge(2, worldZ))

    fun resumeIdle() {
        if (isDisposed) return
        scheduleIdleScript()
    }

    fun updateLights() {
        for (slot in lightLineAttachments) {
            // Both beam slots get the same attachment; with the lights off, the attachment name is
            // blank.
            spineObject.setAttachment(slot, if (isLightsOn) "Light_2/light_line" else "")
        }
    }

    fun setSkin3(v0: String) {
        skin3 = v0
    }
}
