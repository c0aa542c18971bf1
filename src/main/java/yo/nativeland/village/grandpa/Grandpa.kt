/*
 * Grandpa is the village's grandpa actor. Its init block sets the skeleton, skins, scale and walk
 * and run speeds. getVariantName picks a skin from the season, culture, options and any variant
 * set by setVariant, and getHomeAnimationPair picks the door animations from the tools level. On
 * the first configureWalk before loading, it registers frame-keyed Spine sound events. Scripts run
 * only once the actor has loaded: they are either wrapped in a GrandpaWanderScript or switched in
 * directly, as with mood and animation scripts. OpenDoorBehavior randomly picks how grandpa enters
 * the house and coordinates the door scene, the pig and grandma around that choice.
 */
package yo.nativeland.village.grandpa

import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random
import kotlin.reflect.KClass
import rs.core.MpLogger
import rs.core.RsSystem
import rs.lib.mp.math.MathUtil
import rs.lib.mp.math.Vector2
import rs.lib.mp.pixi.Quad
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.walk.WalkConfig
import yo.lib.mp.gl.landscape.context.Region
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.lib.mp.gl.landscape.parts.skeleton.WalkStep
import yo.nativeland.village.VillageArena
import yo.nativeland.village.VillageLandscape
import yo.nativeland.village.grandma.Grandma
import yo.nativeland.village.grandma.GrandmaBase
import yo.nativeland.village.grandpa.tools.ClothingStyles
import yo.nativeland.village.grandpa.tools.GrandpaToolsConfig
import yo.nativeland.village.human.HumanAction
import yo.nativeland.village.human.HumanActor
import yo.nativeland.village.pig.PigActor

class Grandpa(arena: ArenaActorState) : HumanActor(arena) {
    companion object {
        private val variantNames = arrayOf("sport2", "sport", "winter", "winter2", "american", "rain")
        /**
         * getJoyAnimationList returns this array itself rather than a copy, so every caller shares
         * it.
         */
        private val joyAnimations = arrayOf("joy/joy", "joy/joy2", "joy/joy3")

        fun getJoyAnimationList() = joyAnimations

        /** The place grandma knits at (grandma's `Grandpa.KnitActor()`). */
        @Suppress("FunctionName")
        fun KnitActor(): ArenaObstacle = GrandpaKnitScene.KnitActor()
    }

    /**
     * tools holds the level, mode and amount read by getHomeAnimationPair and applyMoodChange. The
     * cast throws ClassCastException if the landscape is not a VillageLandscape.
     */
    val tools = ClothingStyles(landscape as VillageLandscape)
    /**
     * Multiplied by 1000 in init, 0.13333334 becomes about 133.3 and 0.6 becomes 600.
     */
    private val grandpaWalkSpeed = 0.13333334f
    private val grandpaRunSpeed = 0.6f
    private var variant: String? = null
    /**
     * configureWalk builds its own WalkConfig objects for backupWalkSet and runWalkSet, so the
     * speed of 2 set here applies only to this field.
     */
    val walkConfig = WalkConfig().apply {
        this.setSpeed(2f)
    }

    /**
     * These five props are created with the same arena state, and doDispose disposes all of them
     * together.
     */
    val fishingPart = GrandpaCharacter(arena)
    val hidePart = StickProp(arena)
    val wavePart = WaterSplashProp(arena)
    val pigPart = WaterSplash(arena)
    val jumpPart = SnowAngelsProp(arena)

    init {
        setName("grandpa")
        setSkeletonPath("grandpa")
        setSkinName("grandpa")
        setSkinNames(arrayOf("grandpa.skel"))
        setVariantWeights(mapOf("grandpa" to 1, "fisherman" to 2))
        setIdleAnimation("walk/0")
        setFlipState(1)
        // configureWalk multiplies its step lengths by this scale, so the primary step is 19.8 ×
        // 0.78125 ≈ 15.47.
        scale = 0.78124994f
        weatherType = "rain"
        setVariantNames(arrayOf("normal", "holiday", "american"))
        setHatNames(arrayOf("hat", "hat_1", "hat_3_2", "hat_anfas", "hat_back", "hat_profil"))
        strideLength = 109.37499f
        heading = 20f
        lateralOffset = 15f
        speedScale = 1.3f
        showPivots = true
        // Grandpa's speeds are world units per millisecond; the actor's are per second.
        walkSpeed = grandpaWalkSpeed * 1000f
        runSpeed = grandpaRunSpeed * 1000f
    }

    /**
     * The stored variant is used by getVariantName only when no earlier case applies: not winter,
     * not naked, and not the WEST culture.
     */
    fun setVariant(value: String?) {
        variant = value
    }

    /**
     * The result is a set union, so any name that appears both in the parent's activities and in
     * the added names is kept only once.
     */
    override fun getAllActivities(): Set<String> {
        return super.getAllActivities() + GrandpaToolsConfig.animationNames() +  setOf("run/run", "umbrella/start_left", "umbrella/end_left",  "joy/joy_jump", "stretch")
    }

    /**
     * The when cases are checked in order, so winter wins over every other rule. For example, in a
     * WEST winter the result is "winter_american" even when naked options are on or a variant has
     * been set.
     */
    override fun getVariantName(): String? {
        val region = landscape.context.getCulture()
        return when {
            landscape.context.season.name == "winter" -> if (region == Region.WEST) {
                "winter_american"
            } else {
                "winter"
            }
            // The naked skin is used only when the flower-only option is off. Its exact name comes
            // from nakedFlowersAnimation.
            context.options.isNaked && !context.options.isFlowerOnly -> nakedFlowersAnimation
            region == Region.WEST -> "american"
            // A variant set through setVariant is reached only outside winter, without naked
            // options and outside the WEST culture.
            variant != null -> variant
            else -> {
                if (context.season.isHoliday()) {
                    "holiday"
                } else {
                    "normal"
                }
            }
        }
    }

    /**
     * The two lists differ only in the culture-specific skin: WEST has "american" but no "holiday"
     * or "normal".
     */
    override fun getAnimationNames(): List<String>? {
        return if (landscape.context.getCulture() == Region.WEST) {
            listOf("american", "naked_flowers", "naked_gray", "naked_strip", "winter")
        } else {
            listOf("holiday", "naked_flowers", "naked_gray", "naked_strip", "normal", "winter")
        }
    }

    /**
     * Each call returns a new OpenDoorBehavior with the default direction of 1.
     */
    override fun createHomeAnimator(): HumanAction.HumanActionParams {
        return OpenDoorBehavior(this)
    }

    override fun onDeactivated() {
        tools.reset()
    }

    private fun addShovelSounds() {
        val stateData = this.spineObject.stateData
        stateData.addEvent("diging/hole_shovel", 30, "snd_" + "ru/hoo")
        stateData.addEvent("diging/hole_shovel", 60, "snd_" + "ru/hoo")
    }

    private fun addDigHoleSounds() {
        val stateData = this.spineObject.stateData
        // Every frame listed here gets a spade tick 20 frames later and a ground drop 50 frames
        // later, so frame 70 gives events at 90 and 120. The nine frames yield 18 events in total.
        val frames = arrayOf(0, 70, 144, 214, 286, 363, 438, 525, 615)

        for (frame in frames) {
            stateData.addEvent("diging/dig_hole", frame + 20, "snd_spade_tick")
            stateData.addEvent("diging/dig_hole", frame + 50, "snd_ground_drop")
        }
    }

    private fun addDigSounds() {
        val stateData = this.spineObject.stateData
        stateData.addEvent("diging/dig", 20, "snd_spade_tick")
        stateData.addEvent("diging/dig", 50, "snd_ground_drop")
    }

    private fun addPattyCakeSounds() {
        val stateData = this.spineObject.stateData
        stateData.addEvent("patty_cake/default", 5, "clap")
        stateData.addEvent("patty_cake/default", 22, "clap_double")
        stateData.addEvent("patty_cake/default", 40, "clap")
        stateData.addEvent("patty_cake/default", 56, "clap_double")
        stateData.addEvent("patty_cake/default", 72, "clap")
        stateData.addEvent("patty_cake/default", 92, "clap_double")
        stateData.addEvent("patty_cake/confused", 20, "clap_double")
        stateData.addEvent("patty_cake/confused", 34, "clap")
        stateData.addEvent("patty_cake/confused", 50, "clap_double")
        stateData.addEvent("patty_cake/confused", 61, "clap_double")
        stateData.addEvent("patty_cake/confused", 72, "clap")
        stateData.addEvent("patty_cake/confused", 95, "clap")
        stateData.addEvent("patty_cake/confused", 111, "clap")
        stateData.addEvent("patty_cake/consolation2", 300, "after_candy_pass")
    }

    /**
     * configureWalk calls this only while isLoaded is false. Besides adding events,
     * addFishingSummerSounds also sets assetName to "grandpa".
     */
    private fun setupSoundEvents() {
       this.spineObject.stateData.apply {
            addEvent("woodcutter/choop_wood", 160, "snd")
            addEvent("woodcutter/choop_wood_fail", 99, "snd")
           addEvent("woodcutter/choop_wood_fail_2", 161, "snd")
           addEvent("tree/kick_tree", 13, "snd")
           addEvent("tree/kick_winter_tree", 15, "snd")
           addEvent("tree/shake_apple_tree", 16, "snd")
           addEvent("tree/shake_apple_tree", 39, "snd")
           addEvent("tree/shake_apple_tree", 62, "snd")
           addEvent("tree/shake_apple_tree", 82, "snd")
           addEvent("tree/shake_apple_tree_mega", 30, "snd")
           addEvent("dog/whistle", 15, "snd")
           addEvent("diging/throw_out_treasure", 26, "snd_ground_drop")
           addEvent("duck/krya_krya", 30, "snd")
        }
        addPattyCakeSounds()
        addDigSounds()
        addDigHoleSounds()
        addThrowShovelSounds()
        addShovelSounds()
        addWellSounds()
       this.spineObject.stateData.apply {
            addEvent("schaman/dance", 64, "snd")
            addEvent("ski/push2", 0, "snd")
            addEvent("ski/push2", 48, "snd")
            addEvent("ski/walk2", 0, "snd")
            addEvent("ski/walk2", 25, "snd")
            addEvent("ski/walk", 0, "snd")
            addEvent("ski/walk", 25, "snd")
        }
        addFishingSummerSounds()
        addWinterFishingSounds()
    }

    /**
     * Only the five props are disposed here; tools are reset separately in onDeactivated.
     */
    override fun doDispose() {
        fishingPart.dispose()
        hidePart.dispose()
        wavePart.dispose()
        pigPart.dispose()
        jumpPart.dispose()
    }

    private fun addThrowShovelSounds() {
        val stateData = this.spineObject.stateData
        stateData.addEvent("diging/throw_out_shovel", 19, "snd_spade_tick")
        stateData.addEvent("diging/throw_out_shovel", 46, "snd_spade_tick")
    }

    private fun addWellSounds() {
        val stateData = this.spineObject.stateData
        stateData.addEvent("well/take_water2", 50, "put_buckets")
        stateData.addEvent("well/take_water2", 231, "put_buckets")
        stateData.addEvent("well/take_water2", 330, "put_buckets")
        stateData.addEvent("well/take_water2", 556, "put_buckets")

        stateData.addEvent("well/take_water2", 77, "rotate_well_handle")
        stateData.addEvent("well/take_water2", 115, "rotate_well_handle")
        stateData.addEvent("well/take_water2", 378, "rotate_well_handle")
        stateData.addEvent("well/take_water2", 406, "rotate_well_handle")
        stateData.addEvent("well/take_water2", 449, "rotate_well_handle")
        stateData.addEvent("well/take_water2", 670, "rotate_well_handle")

        stateData.addEvent("well/take_water2", 280, "pour_water")
        stateData.addEvent("well/take_water2", 609, "pour_water")
        stateData.addEvent("well/walk_empty_bucket", 2, "step_left")
        stateData.addEvent("well/walk_empty_bucket", 18, "step_right")
    }

    override fun configureWalk() {
        if (!isLoaded) {
            this.setupSoundEvents()
        }
        // "holiday" is set as the default skin each time configureWalk runs, whatever
        // getVariantName would return.
        setDefaultSkin("holiday")
        val tintColor = this.landscapeView.tintColor
        this.spineObject.setSlotColor4("fx_0003_glare_1", tintColor)
        // The actor trace is shown or hidden according to the landscape's "show_actor_trace"
        // boolean.
        val b = this.landscapeInfo.getBoolean("show_actor_trace")
        villageArena.toggleActorTrace(this, b)
        val walkConfig = WalkConfig()
        // Step lengths are scaled by scale so they follow the actor's scale.
        val belt1Set = WalkStep(scale * 19.8f)
        walkConfig.setPrimaryStep(belt1Set)
        // The secondary step is given two lengths, 28.59 and 11.15, both scaled like the primary
        // step.
        val belt2Set = WalkStep(scale * 28.59f, scale * 11.15f)
        walkConfig.setSecondaryStep(belt2Set)
        // The primary step is keyed to frame 4 of the walk and the secondary step to frame 15.
        walkConfig.setPrimaryFrame(4)
        walkConfig.setSecondaryFrame(15)
        walkConfig.setPrimaryEnabled(true)
        walkConfig.setSecondaryEnabled(true)
        this.backupWalkSet = walkConfig
        // The run set uses the "run" animation at speed 3 and is stored separately from
        // backupWalkSet.
        val runWalkSet = WalkConfig()
        runWalkSet.setAnimationName("run")
        runWalkSet.setSpeed(3f)
        this.runWalkSet = runWalkSet
    }

    /**
     * "naked_flowers_p" is used only during a holiday season in the RUSSIA culture; every other
     * case gets "naked_flowers".
     */
    val nakedFlowersAnimation: String
        get() = if (context.season.isHoliday() && landscape.context.getCulture() == Region.RUSSIA) {
            "naked_flowers_p"
        } else {
            "naked_flowers"
        }

    /**
     * Each call replaces the current script with a new PlayAnimationScript carrying the given
     * flags, which default to 0.
     */
    fun playAnimation(animation: String, flags: Int = 0) {
        switchScript(PlayAnimationScript(animation).apply { setFlags(flags) })
    }

    private fun addFishingSummerSounds() {
        val stateData = this.spineObject.stateData
        stateData.addEvent("fishing/summer/start", 105, "float")
        stateData.addEvent("fishing/summer/success", 80, "water_catch")
        stateData.addEvent("fishing/summer/success", 95, "snd")
        stateData.addEvent("fishing/summer/success", 223, "bucket")
        stateData.addEvent("fishing/summer/success", 290, "float")
        stateData.addEvent("fishing/summer/fail", 80, "water_catch")
        stateData.addEvent("fishing/summer/fail", 203, "throw")
        stateData.addEvent("fishing/summer/fail", 230, "ground_touch")
        stateData.addEvent("fishing/summer/fail", 265, "float")
        stateData.addEvent("fishing/summer/fail_cola", 75, "water_catch")
        stateData.addEvent("fishing/summer/fail_cola", 208, "drinking_cola")
        stateData.addEvent("fishing/summer/fail_cola", 298, "throw")
        stateData.addEvent("fishing/summer/fail_cola", 310, "ground_touch")
        stateData.addEvent("fishing/summer/fail_cola", 348, "float")
        // Setting assetName here means that setupSoundEvents also changes the asset name, not only
        // the events.
        this.assetName = "grandpa"
    }

    private fun addWinterFishingSounds() {
        val stateData = this.spineObject.stateData
        stateData.addEvent("fishing/winter/success", 65, "snd")
        // In "fishing/winter/success" the water catch at frame 64 and the sound at frame 65 are
        // one frame apart.
        stateData.addEvent("fishing/winter/success", 64, "water_catch")
        stateData.addEvent("fishing/winter/success", 120, "snd")
        stateData.addEvent("fishing/winter/success", 175, "bucket")
        stateData.addEvent("fishing/winter/fail", 64, "water_catch")
        stateData.addEvent("fishing/winter/fail_cola", 64, "water_catch")
        stateData.addEvent("fishing/winter/fail_cola", 190, "drinking_cola")
        stateData.addEvent("fishing/winter/fail_cola", 279, "throw")
    }

    override fun resetSkeletonPose() {
        // Slot 0 of animNames is emptied along with returning the skeleton to its setup pose.
        this.animNames[0] = ""
        this.spineObject.skeleton.setToSetupPose()
    }

    /**
     * For example, a tools level of 2 selects "home_out/homeout_sad"; if the actor lacks that
     * animation, it falls back to "home_out".
     */
    override fun getHomeAnimationPair(direction: Int): Pair<String?, String?> {
        val progressIndex = tools.level
        var fromAnimation = when (progressIndex) {
            1 -> "home_out/homeout_happy"
            2 -> "home_out/homeout_sad"
            else -> "home_out/home_out"
        }
        if (!spineObject.state.hasAnimation(fromAnimation)) {
            fromAnimation = "home_out"
        }
        // names[0] is always read, and names[1] is read whenever the first doesn't match. The list
        // therefore needs two entries unless fromAnimation equals the first one.
        val names = GrandpaToolsConfig.animationNames()
        var toAnimation = when (fromAnimation) {
            names[0] -> "open_home_out_happy"
            names[1] -> "open_home_out_sad"
            else -> "open_home_out"
        }
        // Falls back to the default door animation when the door scene has no animation with the
        // chosen name.
        if (!this.villageArena.doorScene.hasAnimation(toAnimation)) {
            toAnimation = "open_home_out"
        }
        return Pair(fromAnimation, toAnimation)
    }

    /**
     * The script is attached right away, but it only starts after loadAsync completes. At that
     * point it is wrapped by runScriptAfter rather than run directly.
     */
    fun runScriptWhenLoaded(script: ScriptArenaActor, callback: ((SpineActor) -> Unit)? = null) {
        script.attach(this)
        loadAsync {
            runScriptAfter(script, callback)
        }
    }

    /** The name the village's commands start a scene by. */
    fun runGrandpaScript(script: ScriptArenaActor, callback: ((SpineActor) -> Unit)? = null) = runScriptWhenLoaded(script, callback)

    /**
     * Any current script is reset first and the given script's pending commands are cleared. A
     * fresh GrandpaWanderScript then takes the script and callback and is the one actually run.
     */
    private fun runScriptAfter(script: ScriptArenaActor, callback: ((SpineActor) -> Unit)?) {
        resetScript()
        script.stopAllCommands()
        val wanderScript = GrandpaWanderScript()
        wanderScript.attach(this)
        wanderScript.configure(script, callback)
        runScript(wanderScript)
    }

    /**
     * Runs a mood script chosen from the current mood state and lowers the mood amount.
     */
    fun applyMoodChange() {
        // While blockedFlag is set, neither a mood script is started nor is the amount changed.
        if (this.blockedFlag.get()) {
            return
        }
        // In mode 0 the choice is between MoodScript(3) and MoodScript(0), depending on a
        // MathUtil.randomNormal draw around tools.amount. In any other mode it is MoodScript(5)
        // while busy and MoodScript(4) otherwise.
        val script = if (tools.mode == 0) {
            if (MathUtil.randomNormal(tools.amount, 0.1f, 0f) > 0.5f) {
                MoodScript(3)
            } else {
                MoodScript(0)
            }
        } else if (this.isBusy) {
            MoodScript(5)
        } else {
            MoodScript(4)
        }
        // Mode 0 sets the amount straight to 0.05. Other modes subtract 0.1 with a floor of 0.05,
        // so 0.3 becomes 0.2 and 0.12 becomes 0.05.
        if (tools.mode == 0) {
            tools.setAmount(0.05f)
        } else {
            tools.setAmount(max(0.05f, tools.amount - 0.1f))
        }
        switchScript(script)
    }

    /**
     * The result is true only outside a scene, when a child named "chicken" is a SpineActor with a
     * script and its spine object has loaded.
     */
    fun isChickenLoaded(): Boolean {
        if (isInScene()) {
            return false
        }
        val actor = this.landscapeView.container.getChildByNameOrNull("chicken")
        val r = actor as? SpineActor
        if (r == null) {
            return false
        }
        if (r.script == null) {
            return false
        }
        return r.spineObject.isLoaded
    }

    /**
     * Whenever canStartActivity is true, the answer is false without the script being examined.
     * Only GrandpaBaseScene scripts whose command processor is in one of the listed types count.
     */
    fun isSceneScript(): Boolean {
        if (canStartActivity()) {
            return false
        }
        val script = script ?: return false
        val ourScript = script as? GrandpaBaseScene
        if (ourScript == null) {
            return false
        }
        if (ourScript is MoodScript && listOf<KClass<*>>(
                MoodScript.GoHomeState::class,
                MoodScript.HomeState::class,
                MoodScript.LeaveHomeState::class
            ).contains(
                    ourScript.commandProcessor.type
                )
        ) {
            return true
        }
        return listOf<KClass<*>>(OpenDoorBehavior::class, HumanAction.DefaultActionParams::class).contains(
            ourScript.commandProcessor.type
        )
    }

    /**
     * An activity can start only while grandpa is neither blocked nor visible.
     */
    fun canStartActivity(): Boolean {
        return !blockedFlag.get() && !this.isVisible
    }

    /**
     * Picks a script from the action that most chickens are currently doing.
     */
    fun findDominantScript(): GrandpaBaseScene {
        // The map counts chickens per currentAction, and LinkedHashMap keeps the actions in
        // first-seen order.
        val typeMap = LinkedHashMap<Int, Int>()
        val flock = this.villageArena.chickenFlock
        flock.forEach {
            val chickenType = it.currentAction
            val value = typeMap.get(it.currentAction)
            typeMap.put(chickenType, if (value != null) value + 1 else 1)
        }
        // check throws IllegalStateException when the flock is empty.
        check(typeMap.isNotEmpty())
        // maxBy returns the first entry with the top count, so on a tie the action seen first
        // wins. For example, actions 25, 25, 3 give {25: 2, 3: 1}, which selects MoodScript(1).
        val biggestTotalEntry = typeMap.entries.maxBy { it.value }
        if (biggestTotalEntry.key == 25) {
            return MoodScript(1)
        }
        return GrandpaBenchChickenFeedScript()
    }

    /**
     * The mood indicator is created only when MpLogger.rd is on outside tests. Placement at the
     * door and the wander script wait for loadAsync.
     */
    fun runWithDebugIndicator() {
       if (MpLogger.rd && !RsSystem.isTest) {
            createMoodIndicator()
        }
        loadAsync {
            // The day starts at the house door.
            placeAtHomeDoor()
            val wanderScript = GrandpaWanderScript()
            // The schedule is reset before the script runs, so the routine starts from its
            // beginning.
            wanderScript.resetSchedule()
            runScript(wanderScript)
        }
    }

    /** The name the village's "grandpa" command starts the daily routine by. */
    fun runDailyRoutine() = runWithDebugIndicator()

    /** The actor the snow angels scene waits for besides grandpa: the snow angels prop. */
    fun companionActor(): SnowAngelsProp = jumpPart

    /**
     * The bar is 100 wide and 5 high, centred horizontally by x = -50. It sits above the actor at
     * 1.3 times the hit rect's half height, or at y = 0 when there is no hitRect.
     */
    private fun createMoodIndicator() {
        val moodIndicator = Quad()
        moodIndicator.setWidth(100f)
        
        moodIndicator.setHeight(5f)
        moodIndicator.setX(-50f)
        moodIndicator.setY(( hitRect?.halfHeight() ?: 0f ) * -1.3f)
        // black background
        val channel = (255 * 0f).toInt()
        // The channel goes into the blue bits, the red bits (shl 16) and the green bits (shl 8).
        // With a channel of 0 the colour is 0x000000.
        moodIndicator.setColor(min(channel, 255) or (min(channel, 255) shl 16 or (min(channel, 255) shl 8)))
       this.landscapeView.container.addChild(moodIndicator)
        val border = Quad()
        border.setName("mood_indicator")
        // The white border has the bar's size and sits at 0,0 inside it, so it covers the black
        // quad. Its name, "mood_indicator", lets it be found later.
        border.setWidth(moodIndicator.getWidth())
        border.setHeight(moodIndicator.getHeight())
        border.setX(0f)
        border.setY(0f)
        border.setColor(0xffffff)
        moodIndicator.addChild(border)
        // The actor is hidden once the indicator has been built.
        isVisible = false
    }

    /**
     * start chooses a door-entry type, plays grandpa's and the door scene's animations together,
     * and may also bring in the pig or grandma.
     */
    open class OpenDoorBehavior(private val owner: Grandpa, private val direction: Int = 1) : HumanAction.HumanActionParams() {

        fun getHost(): VillageArena {
            return owner.villageArena
        }

        override fun start() {
            owner.setDirection(direction)
            // Type 0 is always possible. Type 1 is added only when active and outside, and type 2
            // only in that case and when the pig is not occupied.
            val typeList = arrayListOf(0)
            if (isActive && !owner.isInside()) {
                typeList.add(1)
                if (!this.pigActor.isOccupied()) {
                    typeList.add(2)
                }
            }

            val type = typeList.random(Random.Default)

            // Throws IllegalStateException when the door scene has no actor.
            val sleeper = getHost().doorScene.getActor() ?: throw IllegalStateException("Required value was null.")

            val sleeperPos = sleeper.worldPositionXZ
            // A non-null getAnimationPair() is used as it is; only when it is null does
            // pickHomeInAnimation choose from the type.
            val animPair = getAnimationPair() ?: pickHomeInAnimation(type)

            // Only an unset (0) delay is replaced, so a delay set beforehand is kept. Type 2 gives
            // 286 / 30 ≈ 9.53 s.
            if (this.delay == 0L) {
                // Type 1 waits 3 s, so the delay becomes 3000 ms. Type 0 falls to the else branch
                // and gets 1000 ms.
                val delay = when (type) {
                    1 -> 3f
                    2 -> (286 / 30f)
                    3 -> (286 / 30f)
                    else -> 1f
                }
                this.delay = (delay * 1000f).toLong()
            }

            // The casts to String throw if either name is null. The two track entries are stored
            // as a pair only when both animations returned one.
            val trackEntry = arenaActor.getArenaTrackPlayer().playAnimation(0, animPair.first as String, false)
            val trackEntry2 = getHost().doorScene.playAnimation(animPair.second as String, arenaActor.getDensity())
            if (trackEntry != null && trackEntry2 != null) {
                this.arenaActor.getTrackEntries().add(Pair(trackEntry, trackEntry2))
            }
            when (type) {
                2 -> {
                    val pigActor = pigActor
                    // The pig setup runs only after the pig has loaded. Its track entry is paired
                    // with grandpa's entry from this call.
                    pigActor.loadAsync {
                        val actor = this
                        fun playOpenDoorScene(e1: Vector2, entry: SpineTrackEntry?) {
                            actor.pigActor.show()
                            actor.pigActor.setDirection(2)
                            actor.pigActor.worldX = actor.owner.worldX
                            // The pig takes grandpa's x and stands one unit past the second
                            // component of the door actor's position.
                            actor.pigActor.worldZ = e1.toArray()[1] + 1
                            val random = Random.Default
                            // nextInt(3, 6) excludes 6, so the sound file is pig3, pig4 or pig5.
                            // It is scheduled after 120000 / 30 = 4000 ms.
                            val farmNumber = random.nextInt(3, 6)
                            actor.arenaActor.actorState.scheduleSound(
                                (120000 / 30f).toLong(),
                                "pig$farmNumber.ogg"
                            )
                            val animation = listOf("scene/open_door", "scene/open_door2").random(random)
                            val trackEntry = actor.pigActor.spineObject.setAnimation(0, animation, false, true)
                            // The pig's animation uses the arena density as its time scale, just
                            // as the door scene does.
                            trackEntry.timeScale = actor.arenaActor.getDensity()
                            // When the pig's animation completes, the pig's script is reset.
                            trackEntry.runOnComplete {
                                actor.pigActor.resetScript()
                            }

                            if (entry != null) {
                                actor.arenaActor.getTrackEntries().add(Pair(entry, trackEntry))
                            }
                            // Updating by 0 applies the newly set animation's pose right away.
                            actor.pigActor.spineObject.update(0f)
                        }

                        playOpenDoorScene(sleeperPos, trackEntry)
                    }
                }
                3 -> {
                    // Grandma is turned to direction 2 and given a PanScript aimed at the door
                    // actor's position.
                    val grandma = getHost().grandma
                    grandma.setDirection(2)
                    grandma.runScript(PanScript(grandma, sleeperPos))
                }
                else -> {}
            }
            // The door scene loops idle after the door animations have been started.
            getHost().doorScene.startAnimation("idle", 1f, true)
        }

        /**
         * The scene animations are tried only when grandpa is outside, and only if the skeleton
         * has them. Every other case ends with the plain home-in pair.
         */
        private fun pickHomeInAnimation(t: Int): Pair<String, String> {
            val state = owner.spineObject.state
            if (!owner.isInside()) {
                when (t) {
                    1 -> {
                        if (state.hasAnimation("home_in/scene")) {
                            return Pair("home_in/scene", "open_home_in_scene")
                        }
                    }
                    2 -> {
                        if (state.hasAnimation("home_in/scene_pig2")) {
                            return Pair("home_in/scene_pig2", "open_scene_pig2")
                        }
                    }
                    3 -> {
                        if (state.hasAnimation("home_in/scene_pig2")) {
                            return Pair("home_in/scene_pig2", "open_with_pan")
                        }
                    }
                }
            }
            val hasDirectAnimation = state.hasAnimation("home_in/direct")
            // A skeleton without "home_in/direct" uses "home_in", and in both cases the door plays
            // "open_home_in".
            val s = if (!hasDirectAnimation) "home_in" else "home_in/direct"
            return Pair(s, "open_home_in")
        }

        private val pigActor: PigActor
            get() = getHost().pig

        /**
         * The script waits 4100 ms, then shows grandma 5 units along the first axis and 1 along
         * the second from the target. It then plays the blended pan animation and stops.
         */
        class PanScript(grandma: Grandma, private val target: Vector2) : GrandmaBase("pan") {
            override fun onInit() {
                addWait(4100L)
                enqueueCallback {
                    grandma.show()
                    grandma.worldPositionXZ = Vector2(target.toArray()[0] + 5f, target.toArray()[1] + 1f)
                }
                addPlayBlended("door_open/pan")
                enqueueStop()
            }
        }
    }

    /** The door scene of a scene that brings its own animation pair (the well). */
    class GrandpaOpenDoorBehavior(owner: Grandpa) : OpenDoorBehavior(owner) {
        /** Kept as set: the door scene is not mirrored. */
        fun setMirror(value: Boolean) {}

        /**
         * The pair is passed to setAnimationPair; start uses getAnimationPair() before falling
         * back to pickHomeInAnimation.
         */
        fun setAnimations(pair: Pair<String, String>) = setAnimationPair(pair)
    }
}
