package yo.nativeland.village.ufo

import kotlin.random.Random
import kotlin.random.nextLong
import rs.core.Clock
import rs.core.MpLogger
import rs.core.DirectionUtil
import rs.core.event.EventListener
import rs.core.random.RandomUtil
import rs.core.util.StringUtil
import rs.lib.mp.math.Vector2
import rs.lib.mp.script.DelayScript
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.VillageArena
import yo.nativeland.village.cat.Cat

class UfoActor(arena: VillageArena) : ArenaActor(arena) {
	private val villageArena = arena
	/**
	 * A cancelled script does not chain a new action, so cancelling stops the idle loop.
	 */
	private val scriptFinishListener: EventListener<ScriptRunnable> = object : EventListener<ScriptRunnable> {
		override fun onEvent(value: ScriptRunnable) {
			if (value.isCancelled) return
			chooseNextAction()
		}
	}

	companion object {
		/**
		 * Available fly animations
		 */
		val flyAnimations: Array<String> = StringUtil.generateNames("fly/default_", 2, 1)

		private val hiddenParts = arrayOf("cap1", "body_bg", "body_f")
		private val delayRange = 120000L..600000L

		val maxAltitude = 1000f

		/** Height above the ground, in screen units at the UFO's depth, it hovers at while abducting. */
		val flyHeight = 400f
	}

	init {
		setIdleAnimation(flyAnimations[0])
		setDefaultSkin("red")
		setName("ufo")
        setSortName("ufo")
		skinName = "ufo"
		setSkinNames(arrayOf("ufo.skel"))
		setFlipState(2)
		setScale(0.8f)
		// Height offset scales with the actor: -110 × 0.8 = -88.
		setWorldY(-110f * getScale())
	}

	override fun initSpine() {
        setStartAnimation(flyAnimations[0])
        setSkin("red")

		val b = bounds
		b.height = b.height + 10f
	}

	private fun scheduleNextScript() {
		if (isDisposed) return

		// Waits 2 to 10 minutes of real time, shortened by clock speed. 300000 ms at speed 2
		// becomes 150000.
		val delay = Random.nextLong(delayRange) / Clock.speed
		val script = DelayScript(delay.toLong())
		script.setTicker(landscape.renderer.ticker)
		script.onFinishSignal.addListener(scriptFinishListener)
		runScript(script)
	}

	override fun onReset() {
	}

	val sizeFactor: Float
		get() = if (getSunElevation() <= 1.0 && getSunElevation() > -6.0) 0.8f else 0.2f

	override fun doScriptFinish(script: ScriptRunnable) {
		if (script.isCancelled) return

		// Throws if the value is not a Boolean.
		if (getCatModel().chaseAllowed.value as Boolean) {
			runScript(CatChaseActivity())
		} else {
            scheduleNextScript()
		}
	}

	override fun hideParts() {
		applyAmbientColor(hiddenParts)
	}

	override fun doDispose() {
	}

	private fun chooseNextAction() {
		// Each elapsed delay gives a 1% chance of an abduction, or always in debug mode. Otherwise
		// the actor waits again.
		if (isDebugMode() || Random.nextFloat() < 0.01f) {
            loadAsync(::runRandomAbduction)
		} else {
            scheduleNextScript()
		}
	}

    // Moves the height bone after every spine update
    override var height: Float
        get() = super.height
        set(h) {
        super.height = h
        val heightBone = checkNotNull(spineObject.skeleton.findBone("height"))
        // Maps h linearly: 0 stays 0, and 1150 becomes -1009.
        val boneY = h / -1150f * 1009f
        // Each call registers another post-update listener. X follows the bone's current worldX.
        spineObject.onPostUpdate.add {
            spineObject.setBonePosition("height", Vector2(heightBone.worldX, boneY))
        }
        }

    fun buildAbductionAnim(p: Int, name: String): String {
        // Only variants 3 (dialog) and 4 (abduction) have animations. Anything else throws
        // IllegalArgumentException.
        require(p == 3 || p == 4)
        return "abduction/${DirectionUtil.toName(p)}/$name"
    }

	private fun isDebugMode(): Boolean = MpLogger.rd

	/** Above the ground line (world Y grows downwards). */
	val isAirborne: Boolean
		get() = worldY < 0f

	/** The UFO is abducting while an abduction script runs on it. */
	fun isAbducting(): Boolean = script is UfoAbductingActivity || script is AbductionActivity

	/** True while the UFO only waits between visits (no activity of its own runs). */
	fun getIdleCondition(): () -> Boolean = { script == null || script is DelayScript }

	/**
	 * The UFO is on a flight or an abduction, or an animal has called it (its activity, set when
	 * the call is made), or it has not loaded yet: the animals' calls look here, so that two of them
	 * never call it at once and none calls it before it can fly.
	 */
	@JvmName("isCalledOrBusy")
	fun isBusy(): Boolean = !isLoaded || !getIdleCondition()() || hasActivity()

	/** The direction of the actor the UFO is visiting (set by AbductionActivity). */
	var partnerDirection = 0

	// Names the other actors' scripts use for the abduction chance and the UFO's state.
	fun getAbductionRate(): Float = sizeFactor
	fun abductionRate(): Float = sizeFactor

	fun getCatModel(): Cat {
		return villageArena.cat
	}

	fun resumeFlying() {
		if (isDisposed) return
		
		scheduleNextScript()
	}

	private fun runRandomAbduction(it: SpineActor) {
		val createScript: () -> ScriptRunnable = RandomUtil.pickWeighted(
			0.5f to { FlyThroughActivity() },
			0.5f to { AlienVisitActivity() }
		)

	    runScript(createScript())
	}
}
