/*
 * Drives the village tractor once across a level, with a trailer or the pig behind it in some
 * variants. On activation it picks the level, direction, speed, variant and driver, and places the
 * tractor at the screen edge on the side given by directionTwo. It then queues a CommandGo, starts
 * the engine loop and shows the road warning. onInit builds a trailer actor for variants 1 to 3
 * and attaches it once its skeleton loads. Each tick moves the trailer and pig along behind the
 * tractor, updates the lights while a DelayCommand runs and sets the engine loop's volume factor;
 * onDispose releases all of it.
 */
package yo.nativeland.village.tractor

import kotlin.random.Random
import rs.core.DirectionUtil
import rs.core.random.RandomUtil
import rs.core.random.WeightedRandom
import rs.core.util.StringUtil
import rs.lib.mp.color.ColorUtil
import rs.lib.mp.math.Vector2
import rs.lib.mp.sound.SoundLoop
import rs.lib.mp.sound.SoundLoopFactory
import rs.lib.mp.spine.CppSpineCompositeSkin
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaIdleScript
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.HintManager
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.context.Region
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions
import yo.nativeland.village.VillageArena
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.commands.DelayCommand
import yo.nativeland.village.map.VillageLevel
import yo.nativeland.village.pig.PigActor
import yo.nativeland.village.pig.PigTractorSki

class TractorScript : ScriptArenaActor("tractor") {
    companion object {
        private val marketplaces = arrayOf("yandex", "wb", "ozon")
        private val defaultSkinNames = StringUtil.createIndexedNames("default_", 3, 1)
        /**
         * Weights 3, 1 and 1, so the first default name is expected 3 times in every 5 trailer
         * loops.
         */
        private val skinWeights = WeightedRandom(arrayOf(3.0f to defaultSkinNames[0], 1.0f to defaultSkinNames[1], 1.0f to defaultSkinNames[2]))
    }

    /**
     * Assigned only in onActivated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var soundLoop: SoundLoop
    private var trailer: SpineActor? = null
    /**
     * Starts at 0, so a pig driver makes its first sound on the first tick where elapsedMs is
     * above 0.
     */
    private var nextPigSoundTime = 0L
    private var moveEntry: SpineTrackEntry? = null
    private var compositeSkin: CppSpineCompositeSkin? = null
    private var location: ArenaLevel.LevelId = ArenaLevel.LevelId.none()
    /**
     * randomizeSetup fills location only while it is none and variant only while it is -1, so
     * values set before activation are kept.
     */
    private var variant = -1
    private var skinName = ""
    /**
     * One factor shared by the walk speed, the animation speed, the trailer tracks and the pig's
     * ski speed.
     */
    private var driveSpeed = 1f

    private val pigActor: PigActor
        get() = villageArena.pig

    private val tractor: Tractor
        get() = actor as Tractor

    private val groundZ: Float
        get() = villageLevel.groundZ

    val villageArena: VillageArena
        get() = actorState as VillageArena

    val region: Region
        get() = renderContext.context.getLocation().getRegion()

    /**
     * Depends on location, which randomizeSetup sets on activation.
     */
    val villageLevel: VillageLevel
        get() = villageArena.map.getLevel(location)

    /** The arena's node everything of the scene is drawn in. */
    private val arenaCanvas
        get() = actorState.container

    /** The hints on show (the "beware_road" warning while the tractor drives). */
    private val hints
        get() = actorState.hints

    private val landscapeModel
        get() = renderContext.context

    private val seasonName: String
        get() = renderContext.context.seasonId

    /** The side the tractor drives toward. */
    private val directionTwo: Int
        get() = direction2

    private fun isVisibleFlag(): Boolean = arenaActor.isVisibleFlag()

    private fun isActive(): Boolean = isRunning

    /** Whether the landscape is ready to show the tractor (else it starts farther out). */
    private fun isReady(level: Int): Boolean = renderContext.context.isProjectionReady

    /** The sounds of the level the tractor drives on. */
    private val levelSounds = LevelSounds()

    inner class LevelSounds {
        /** Volume factor of the engine loop (louder on the backyard, near the viewer). */
        var loopVolume = 1f
            private set

        // Stores the factor that later playSound calls use, and pauses the loop while the actor
        // isn't visible.
        fun updateLoop(loop: SoundLoop, volume: Float) {
            loopVolume = volume
            loop.setPaused(!isVisibleFlag())
        }

        fun playSound(name: String, volumeScale: Float) {
            // The volume is the scale times loopVolume: a scale of 1.0 on the backyard gives 3.0.
            actorState.playSound("village/$name", volume = volumeScale * loopVolume)
        }
    }

    private fun randomizeSetup() {
        if (location == ArenaLevel.LevelId.none()) {
            // Weights of 0.3 and 0.9 make the road three times as likely as the backyard.
            location = WeightedRandom(arrayOf(0.3f to VillageLevel.Spot.BACKYARD, 0.9f to VillageLevel.Spot.ROAD)).next() as ArenaLevel.LevelId
        }

        tractor.direction = if (Random.nextBoolean()) 1 else 2
        // Uniform in [0.5, 1.5); variants 3 and 2 override it just below.
        driveSpeed = Random.nextFloat() * 1.0f + 0.5f

        if (variant == -1) {
            // Only 0 and 1 are drawn, plus 3 in the Russia region; other variants come only from
            // setVariant.
            val variants = mutableListOf(0, 1)
            if (region == Region.RUSSIA) variants.add(3)
            variant = RandomUtil.pick(variants.toTypedArray()) as Int
        }

        if (variant == 3) {
            driveSpeed = 0.7f
        } else if (variant == 2) {
            driveSpeed = 1.0f + Random.nextFloat() * 0.5f
        }

        // There is a 10% chance of the pig driver, except in variant 4; the Tractor setter
        // rebuilds its skin when the name changes.
        tractor.manSkin = if (variant != 4 && Random.nextFloat() < 0.1f) "man/pig" else "man/blue"
    }

    private fun setCompositeSkin(skin: CppSpineCompositeSkin?) {
        if (compositeSkin == skin) return
        compositeSkin?.destroy()
        compositeSkin = skin
    }

    private fun updateSoundLoop() {
        soundLoop.setPaused(!isVisibleFlag())
    }

    override fun onThink() {
        addScript(ArenaIdleScript())
    }

    /**
     * Every track plays at driveSpeed, so the animation keeps pace with walkSpeed set from the same
     * value.
     */
    override fun getAnimationSpeed(track: Int, name: String): Float = driveSpeed

    override fun onInit() {
        super.onInit()

        // Reads variant as it stands, so a trailer is built only if variant is already 1, 2 or 3.
        // Each trailer takes the tractor's scale and is set up once its skeleton loads.
        when (variant) {
            1 -> {
                val actor = ArenaActor(villageArena).apply {
                    setSkeletonName("tractor")
                    setSkinName("cistern")
                    setSkinNames(arrayOf("cistern.skel"))
                    idleAnimation = "move"
                    scale = this@TractorScript.actor.scale
                }
                this.trailer = actor
                actor.loadAsync { actorLoaded -> setupCisternActor(actor, this, actorLoaded) }
            }
            2 -> {
                val actor = ArenaActor(villageArena).apply {
                    setSkeletonName("tractor")
                    setSkinName("trailer")
                    setSkinNames(arrayOf("trailer.skel"))
                    idleAnimation = "move"
                    scale = this@TractorScript.actor.scale
                }
                this.trailer = actor
                actor.loadAsync { actorLoaded -> setupTrailerActor(actor, this, actorLoaded) }
            }
            3 -> {
                val actor = ArenaActor(villageArena).apply {
                    setSkeletonName("tractor")
                    setSkinName("market_trailer")
                    setSkinNames(arrayOf("market_trailer.skel"))
                    idleAnimation = defaultSkinNames[0]
                    scale = this@TractorScript.actor.scale
                }
                this.trailer = actor
                actor.loadAsync { actorLoaded -> setupMarketTrailerActor(actor, this, actorLoaded) }
            }
        }
    }

    override fun onCommandFinished(v: ArenaCommand) {
        super.onCommandFinished(v)
        // After every finished command, track 1 gets the lights animation.
        arenaTrackPlayer.add(1, TrackEntryOptions("lights"))
    }

    private fun setupCisternActor(arenaActor: ArenaActor, script: TractorScript, loadedActor: SpineActor) {
        arenaActor.spineObject.setSlotColor4("shadow_cart", script.actorState.getShadowColor())
        // skinName is the cistern skin chosen in onActivated.
        arenaActor.selectSkin(script.skinName)
        arenaActor.spineObject.setAnimation(0, "move", true, false)
        // The direction sign on the x scale mirrors the Text_base bone with the driving direction.
        arenaActor.spineObject.setBoneScale("Text_base", Vector2(script.tractor.directionSign, 1.0f))
        script.arenaCanvas.addChild(arenaActor)
        arenaActor.setVisible(true)
    }

    private fun setupTrailerActor(arenaActor: ArenaActor, script: TractorScript, loadedActor: SpineActor) {
        arenaActor.spineObject.setSlotColor4("shadow_cart2", script.actorState.getShadowColor())
        arenaActor.spineObject.setAnimation(0, "move", true, false)
        script.arenaCanvas.addChild(arenaActor)
        arenaActor.setVisible(true)
    }

    private fun setupMarketTrailerActor(arenaActor: ArenaActor, script: TractorScript, loadedActor: SpineActor) {
        arenaActor.spineObject.setSlotColor4("shadow_cart", script.actorState.getShadowColor())

        val skeleton = arenaActor.spineObject.skeleton
        val composite = CppSpineCompositeSkin("current")

        // skinName is the marketplace name chosen in onActivated; checkNotNull throws if either
        // skin is missing.
        composite.addSkin(checkNotNull(skeleton.findSkin(script.skinName)))

        val dirtSkinName = if (script.renderContext.context.getSeasonContext().getSeasonId() == "winter") "dirt/snow" else "dirt/summer"
        composite.addSkin(checkNotNull(skeleton.findSkin(dirtSkinName)))

        skeleton.setSkin(composite)
        // The script owns this composite; onDispose destroys it through setCompositeSkin(null).
        script.setCompositeSkin(composite)

        script.startMoveAnimation(arenaActor)

        // flip_track loops on track 1 only when the tractor drives in direction 1.
        if (script.tractor.direction == 1) {
            arenaActor.playAnimation(1, "flip_track", true, speedScale = script.driveSpeed)
        }

        script.arenaCanvas.addChild(arenaActor)
        arenaActor.setVisible(true)
    }

    override fun onDispose() {
        // The move entry loses its listener and stops before the trailer's composite skin and the
        // trailer itself are released. The sound loop and the road hint are released after them.
        tractor.resetState()
        moveEntry?.removeListener()
        moveEntry?.stop()
        moveEntry = null
        setCompositeSkin(null)
        trailer?.dispose()
        soundLoop.dispose()
        hints.hide("beware_road")

        if (variant == 4) {
            pigActor.leaveScene()
        }
    }

    override fun onSuspendedChanged(paused: Boolean) {
        if (isActive()) updateSoundLoop()
    }

    fun startMoveAnimation(trailer: ArenaActor) {
        // A new name is drawn each time the trailer's loop restarts.
        var animationName = skinWeights.next() as String

        // Near the end of the route the trailer may play the crash animation
        if (location != VillageLevel.Spot.BACKYARD && Random.nextFloat() < 0.25f) {
            // Example: a walk range ending at 2000 with sign 1 gives a target of 1600. At worldX
            // 1700, (1700 − 1600) × 1 = 100 > 0, so crash can play only within the last 400 of the
            // route.
            val targetX = tractor.getWalkRange().getEnd() - tractor.directionSign * 400.0f
            if ((tractor.worldX - targetX) * tractor.directionSign > 0.0f) {
                animationName = "crash"
            }
        }

        // The previous entry's listener is removed, so only the current entry can restart the
        // loop.
        moveEntry?.removeListener()
        val entry = trailer.playAnimation(0, animationName, speedScale = driveSpeed)
        entry.setListener { state, track, trackEntry, name ->
            onTrailerAnimationEvent(trailer, this, state, track, trackEntry, name)
        }
        moveEntry = entry
    }

    private fun onTrailerAnimationEvent(trailer: ArenaActor, script: TractorScript, state: SpineAnimationState, track: Int, trackEntry: SpineTrackEntry, eventMatch: String) {
        if (track == 3) {
            // The restart is posted to the trailer's thread controller so it runs after this
            // listener callback returns, not inside it.
            trailer.threadController.post { script.startMoveAnimation(trailer) }
        }
    }

    override fun onActivated() {
        randomizeSetup()
        // Tractor hands this value back through getSkin3.
        tractor.setSkin3("default_big_dirt")
        // For example, driveSpeed 0.7 gives a walk speed of 350.
        tractor.walkSpeed = driveSpeed * 500.0f
        tractor.setShowPivots(true)

        stopMovement()

        when (variant) {
            1 -> {
                // For variant 1, only Cistern_2 is used in the west region or under active
                // restrictions. Otherwise the choice is Cistern_3 or Cistern_2, with Cistern_1
                // added in summer.
                val skins = if (region == Region.WEST || renderContext.context.getOptions().getRestrictions().isActive()) {
                    mutableListOf("Cistern_2")
                } else {
                    val cisterns = mutableListOf("Cistern_3", "Cistern_2")
                    if (seasonName == "summer") cisterns.add("Cistern_1")
                    cisterns
                }
                skinName = skins.random(Random)
            }
            3 -> {
                skinName = marketplaces.random(Random)
            }
            4 -> {
                // Each check throws IllegalStateException unless the pig is loaded and not yet in
                // the scene.
                check(pigActor.isLoaded)
                check(!pigActor.isInScene())
                pigActor.enterScene()
                pigActor.runScript(PigTractorSki().apply {
                    setSkiSpeed(driveSpeed)
                })
            }
        }

        actor.setWorldZ(groundZ)
        // Starts at the edge on directionTwo's side.
        actor.setWorldX(arenaActor.getEdgeWorldX(DirectionUtil.toSide(directionTwo)))

        if (landscapeModel.getLight().darkness.isDark()) {
            // Subtracting the sign moves the start back against the driving direction: an edge of
            // −1000 with sign 1 becomes −1400 in the dark, and −2400 if the projection is also not
            // ready.
            actor.setWorldX(actor.worldX - DirectionUtil.toSign(directionTwo) * 400.0f)
        }

        if (!isReady(1)) {
            actor.setWorldX(actor.worldX - DirectionUtil.toSign(directionTwo) * 1000.0f)
        }

        arenaActor.setMaxDistance(1000.0f)

        add(CommandGo().apply { finishOnly = true })

        soundLoop = SoundLoopFactory.create(renderContext.context.soundManager, "village/village_tractor_loop.ogg").apply { start() }
        updateSoundLoop()

        for (name in Tractor.getLightLineAttachments()) {
            // The beam slot colour transforms start at 0; onTick raises them to 0.75 while it is
            // dark.
            spineObject.setSlotColorTransform(name, ColorUtil.createTransform(0.0f), true)
        }

        // The hint stays up for the whole drive, and onDispose hides it by the same name.
        hints.show(HintManager.Hint("beware_road", this, isImportant = true))
    }

    override fun onTick(deltaMs: Long) {
        // Nothing follows, sounds or lights up until the actor is in the scene.
        if (!arenaActor.isInScene()) return

        // Lights are updated only while the current command is a DelayCommand.
        if (commandProcessor.currentCommand is DelayCommand) {
            tractor.isLightsOn = landscapeModel.getLight().darkness.isDark()
            tractor.updateLights()

            val transform = if (tractor.isLightsOn) ColorUtil.createTransform(0.75f) else ColorUtil.createTransform(0.0f)
            for (name in Tractor.getLightLineAttachments()) {
                spineObject.setSlotColorTransform(name, transform, false)
            }
        }

        trailer?.let {
            it.setDirection(actor.direction)
            // The trailer stays 130 behind along the driving direction, with a z one greater than
            // the tractor's.
            it.setWorldX(actor.worldX - actor.directionSign * 130.0f)
            it.setWorldY(actor.worldY)
            it.setWorldZ(actor.worldZ + 1.0f)
        }

        if (variant == 4) {
            pigActor.setDirection(actor.direction)
            // The pig follows farther back than the trailer, by an amount that grows with the
            // arena's distance factor.
            pigActor.setWorldX(actor.worldX + actor.directionSign * (-130.0f - arenaActor.getDistanceFactor() * 2472.4263f))
            pigActor.setWorldZ(actor.worldZ + 1.0f)
        }

        // The loop factor is 3 on the backyard and 1 elsewhere.
        levelSounds.updateLoop(soundLoop, if (location == VillageLevel.Spot.BACKYARD) 3.0f else 1.0f)

        if (tractor.manSkin == "man/pig" && elapsedMs > nextPigSoundTime) {
            // Picks pig1 to pig5. The next sound comes 1000 to 2999 later, because nextLong
            // excludes its upper bound.
            val soundIndex = Random.nextInt(5) + 1
            levelSounds.playSound("pig$soundIndex.ogg", volumeScale = 1.0f)
            nextPigSoundTime = elapsedMs + Random.nextLong(1000L, 3000L)
        }
    }

    /**
     * Must be called before activation for randomizeSetup to keep the value.
     */
    fun setVariant(value: Int) {
        variant = value
    }

    /** The scenes' name for [setVariant]. */
    fun setMode(value: Int) = setVariant(value)
}
