/*
 * Grandma is a village human actor. The init block sets her skeleton, skins, scale and walk
 * figures, and most public run methods defer their work through loadAsync before a script starts.
 * Scripts passed to runScript are wrapped in a GrandmaWanderScript once the current script is
 * cancelled, while the cow and idle paths build their own wrapper and hand it straight to the
 * parent's runScript. Milking drives the cow as well: the cow is placed on the milking spot's
 * entrance path and given a CowWander, and then both actors join one MilkingInteraction. The skin
 * follows the season, the weather and the world side, and the bucket actor she owns is disposed
 * with her.
 */
package yo.nativeland.village.grandma

import rs.core.random.RandomHelper
import rs.core.time.TimeUtil
import rs.lib.mp.math.Vector2
import rs.lib.mp.math.VectorMath
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.walk.WalkSettings
import yo.lib.mp.gl.landscape.context.WorldSide
import yo.lib.mp.gl.landscape.parts.skeleton.ValueRange
import yo.nativeland.village.VillageArena
import yo.nativeland.village.VillageLandscape
import yo.nativeland.village.cow.Cow
import yo.nativeland.village.cow.CowWander
import yo.nativeland.village.grandma.tools.GrandmaAnimations
import yo.nativeland.village.grandpa.Grandpa
import yo.nativeland.village.grandpa.tools.ClothingStyles
import yo.nativeland.village.human.GoTargetHumanCommand
import yo.nativeland.village.human.HumanAction
import yo.nativeland.village.human.HumanActor
import yo.nativeland.village.interactions.MilkingInteraction

class Grandma(arena: ArenaActorState) : HumanActor(arena) {
	private val villageTools = ClothingStyles(landscape as VillageLandscape)

	/**
	 * Created with the actor and released in doDispose; getBucket returns this same instance.
	 */
	private val bucket: BucketActor = BucketActor(arena)

	init {
		name = "grandma"
		setTypeName("grandma")
		setSkeletonPath("grandma")
		setSkeletonFiles(arrayOf("grandma.skel"))

		setDefaultAnimation("idle/0")
		setDefaultSkin("russian")
		setInitialDirection(1)
		setScale(0.78124994f)
		setRainSkin("rain")
		setVariantNames(arrayOf("russian", "american"))
		setWalkSpeed(70f)
		setBodyWidth(17.187498f)
		setBodyHeight(10.937499f)
		setRunSpeedFactor(1.3f)
		setAutoFlip(true)
	}

	override fun getAnimationNames(): List<String> {
		// The world side picks the regional folder, and yoga is appended in both cases, so WEST
		// yields american, swim, winter, yoga.
		val list: MutableList<String> = if (getWorldSide() == WorldSide.WEST) {
			mutableListOf("american", "swim", "winter")
		} else mutableListOf("russian", "swim", "winter")
		list.add("yoga")
		return list
	}

	companion object {
		private val swimSkins = arrayOf("swim")

		/**
		 * Lazy, so the name array is built once, on the first read of phoneNames.
		 */
		private val phoneAndGlareNames = lazy { createPhoneAndGlareNames() }

		private fun createPhoneAndGlareNames(): Array<String> {
			val list = ArrayList<String>()
			list.add("babafon")
			list.add("babaphone_monitor")
			list.add("babphone_button")
			// The range is inclusive, so this adds 16 glare names, giving 19 names in all.
			for (i in 2..17) {
				list.add("fx_0003_glare_" + i)
			}
			return list.toTypedArray()
		}

		private val phoneNames: Array<String>
			get() = phoneAndGlareNames.value
	}

	override fun getHomeAnimationPair(mode: Int): Pair<String, String> {
		// Mode 1 selects the second spine name and any other mode selects the first; the door
		// animation is always open_home_out.
		val spineName = GrandmaAnimations.HOME_OPEN_GRANDMA_SPINE_NAMES[if (mode != 1) 0 else 1]
		return Pair<String, String>(spineName, "grandma/open_home_out")
	}

	/** A one-argument call runs the script wrapped too, as runScript(script, null) does. */
	override fun runScript(script: ScriptArenaActor) = runScript(script, null)

	fun runScript(script: ScriptArenaActor, callback: ((Any) -> Unit)? = null) {
		script.setActor(this)
		// setActor runs at once, but the wrapped script starts only when loadAsync calls back.
		loadAsync { runActionScript(script, callback) }
	}

	private fun runActionScript(script: ScriptArenaActor, callback: ((Any) -> Unit)?) {
		// The running script is cancelled before the new one is prepared. The wrapper is passed to
		// super.runScript because this class's one-argument override would route it back through
		// loadAsync.
		this.cancelScript()
		script.prepare()
		val wrapper = GrandmaWanderScript()
		wrapper.setActor(this)
		wrapper.setInnerScript(script, callback)
		super.runScript(wrapper)
	}

	override fun createHomeAnimator(): HumanAction.HumanActionParams {
		return OpenHomeAnimation()
	}

	override fun getAnimationDuration(animName: String): Float {
		if (animName == "walk/end") {
			// With walkMinX at 0, the first vector lies on the walk-distance axis and the second
			// lies on the x axis at 0.6.
			val angle = VectorMath.angleBetween(Vector2(walkMinX, getWalkDistance()), Vector2(walkMaxX, 0f))
			var name = animName
			// Falls back from walk/end to walk/end_left, then to walk/end_right. The last name is
			// used even if the spine state lacks it too, and the turn duration is multiplied by
			// four.
			if (!getSpineObject().getState().hasAnimation(name)) {
				name = "walk/end_left"
			}
			if (!getSpineObject().getState().hasAnimation(name)) {
				name = "walk/end_right"
			}
			return getTurnDuration(name, getWalkDistance() * getSpeedScale(), angle) * 4
		}
		return super.getAnimationDuration(animName)
	}

	override fun resetSkeletonPose() {
		getSpineObject().getSkeleton().setToSetupPose()
	}

	override val walkMaxX: Float
		get() = 0.6f
	override val walkMaxZ: Float
		get() = 0.45f

	/**
	 * The setter is private and nothing shown assigns it, so the value stays 0.
	 */
	override var walkMinX: Float = 0f
		private set

	override fun doDispose() {
		bucket.dispose()
	}

	inner class OpenHomeAnimation : HumanAction.HumanActionParams() {
		init {
			setAnimationPair(Pair(GrandmaAnimations.HOME_CLOSE_GRANDMA_SPINE_NAMES[0], "grandma/open_home_in"))
		}

		override fun playOpenHomeTracks() {
			// The pair comes from the init block; a missing pair throws instead of playing
			// nothing.
			val pair = getAnimationPair() ?: throw IllegalStateException("Required value was null.")
			setTimeScale(1.0f)
			// Grandma's track 0 and the door scene start together. The two entries are stored as a
			// pair only when both are non-null.
			val entry = getAction().trackListener.setTrackAnimation(0, pair.first as String, false)
			val doorEntry = this@Grandma.getVillage().doorScene.playAnimation(pair.second as String, getAction().getTrackOptions())
			if (entry != null && doorEntry != null) {
				getAction().getTrackEntries().add(Pair(entry, doorEntry))
			}
			this@Grandma.getVillage().doorScene.setAnimation("idle", 1.0f, true)
		}
	}

	private fun getCowActor(): Cow {
		return getVillage().getCow()
	}

	/**
	 * The cow is reset before grandma moves. Its script is cancelled, it is placed one unit left
	 * of the path x and 100 below the spot's z, facing direction 2, and then its CowWander starts
	 * with a 500 delay.
	 */
	private fun runCowVisit(index: Int) {
		val cow = getCowActor()
		cow.cancelScript()
		cow.enterPath(getVillage().getFarm().getMilkingSpot().getEntrancePath())
		cow.setWorldX(cow.getPathX() - 1.0f)
		cow.setWorldZ(getVillage().getFarm().getMilkingSpot().getZ() - 100.0f)
		cow.setDirection(2)
		cow.applyDirection()
		val cowScript = CowWander()
		cowScript.setTargetIndex(index)
		cowScript.setDelay(500L)
		cow.runScript(cowScript)
		val interaction = MilkingInteraction(this, getCowActor())
		interaction.start()
		goingActivity = interaction.getActivity()
		setInteraction(interaction)
		// The cow must join the same activity that grandma is going to; if it can't, the visit
		// aborts with an exception.
		if (!getCowActor().joinActivity(interaction.getActivity())) {
			throw IllegalStateException("Check failed.")
		}
		val wrapper = GrandmaWanderScript()
		val milkingCommand = interaction.MilkingCommand()
		milkingCommand.setTargetIndex(index)
		wrapper.addChild(milkingCommand)
		// No cancel is needed here because runCowSequence already cancelled grandma's script
		// before loading the cow.
		super.runScript(wrapper)
	}

	fun runCowSequenceAt(index: Int = 0) {
		loadAsync { runCowSequence(index) }
	}

	/** The village's names: milking is the cow sequence at 0, the daily life starts with the milk bowl check. */
	fun milkCow() = runCowSequenceAt(0)
	fun runDailyLife() = checkMilkBowlTakeout()
	fun runGrandmaScript(script: ScriptArenaActor, callback: ((Any) -> Unit)? = null) = runScript(script, callback)

	/** The clew game is the knitting with the cat (KnittingInteraction plays "clew_playing"), its flags handed to the knitting scene. */
	fun startClewGame(flags: UInt) = loadAsync { runKnittingScript(0, flags) }

	fun getVillage(): VillageArena = villageArena

	/** The activity grandma is in (KnittingInteraction's animFolder is an activity name). */
	fun currentAnimFolder(): String? = activity

	private fun runCowSequence(index: Int) {
		this.cancelScript()
		// The visit waits until the cow itself has loaded, because it moves the cow and starts its
		// script.
		getCowActor().loadAsync { runCowVisit(index) }
	}

	fun getBucket(): BucketActor {
		return bucket
	}

	override fun getVariantName(): String {
		// Priority order: winter first, then swimming weather without rain, then the world side.
		if (landscape.getContext().getSeasonModel().getSeasonId() == "winter") {
			return "winter"
		}
		if (context.getWeather().isSwimmingWeather() && !context.getWeather().isRaining()) {
			return RandomHelper.item(swimSkins)
		}
		return if (landscape.getContext().getLocationInfo().getWorldSide() == WorldSide.WEST) {
			"american"
		} else {
			"russian"
		}
	}

	fun runKnittingAt(index: Int) {
		loadAsync { runKnittingScript(index) }
	}

	fun getVillageTools(): ClothingStyles {
		return villageTools
	}

	/**
	 * flags default to 0u; startClewGame is the only shown caller that passes other flags.
	 */
	private fun runKnittingScript(index: Int, flags: UInt = 0u) {
		val command = GoTargetHumanCommand(Grandpa.KnitActor())
		command.setActivityName("activity_knit")
		command.setTargetIndex(index)
		command.setFlags(flags)
		runScript(command)
	}

	override fun configureWalk() {
		// The skin is reset to russian whatever the variant. The shadow slot takes the light
		// model's shadow colour, and the trace follows the landscape's show_actor_trace flag.
		setSkin("russian")
		getSpineObject().setSlotColor4("shadow", getLightModel().getShadowColor())
		getVillage().toggleActorTrace(this, landscape.getInfo().getBoolean("show_actor_trace"))

		val walk = WalkSettings()
		walk.setStepRange(ValueRange(getUnitScale() * 10.8f))
		// Equal minimum and maximum steps fix each walk at 10 steps, while randomize varies the
		// step and speed values within their ranges.
		walk.setSpeedRange(ValueRange(getUnitScale() * 16.3f, getUnitScale() * 12.9f))
		walk.setMinSteps(10)
		walk.setMaxSteps(10)
		walk.setRandomize(true)
		setWalkSettings(walk)

		val run = WalkSettings()
		run.setAnimationName("run")
		run.setSpeed(3f)
		setRunSettings(run)
	}

	val isInSpecialScript: Boolean
		get() {
			val script = getScript() ?: return false
			// The bench script counts as special only while its current command is a
			// PlayAnimationCommand; the coffee script counts at any step.
			if (script is ScriptGrandmaBench && listOf(ScriptGrandmaBench.PlayAnimationCommand::class).contains(script.getState().getCommandType())) {
				return true
			}
			return script is ScriptGrandmaCoffee
		}

	private fun runIdleScript() {
		val script = GrandmaWanderScript()
		script.selectIdleActivity()
		super.runScript(script)
	}

	private fun runCoffeeScript(index: Int) {
		val script = ScriptGrandmaCoffee()
		script.setTargetIndex(index)
		runScript(script)
	}

	fun runCoffeeScriptAt(index: Int) {
		loadAsync { runCoffeeScript(index) }
	}

	fun checkMilkBowlTakeout() {
		val currentTime = TimeUtil.now()
		// The timestamp comes from the landscape info, and the 15-minute window works out to
		// 900000 ms.
		val lastBowlTakeoutTimestamp = landscapeInfo.getTimestamp("milk_bowl_takeout_timestamp")

		// the bowl was taken out within the last 15 minutes
		if (currentTime - lastBowlTakeoutTimestamp <= 15 * 60 * 1000) {
			getVillage().milkBowl.takeOut()
		}
		loadAsync {
			// The day starts at the house door.
			placeAtHomeDoor()
			runIdleScript()
		}
	}

	override fun onAfterLoad() {
		super.onAfterLoad()
		val actionSpineNames = this.getActionSpineNames()
		// The phone and glare slots are hidden only when the first action spine name is
		// gift/open_phone.
		if (actionSpineNames[0] == "gift/open_phone") {
			setHiddenSlots(Companion.phoneNames)
		}
	}
}
