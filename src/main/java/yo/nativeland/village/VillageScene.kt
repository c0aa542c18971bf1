/*
 * Stages the village landscape either as a fixed still shot or as a live track. makeShot starts
 * the arena's task set and, once it finishes, runSceneSetup picks one setup method by shot id.
 * That setup replaces the camera transform, adjusts sky and foreground, and freezes actors on
 * chosen animation frames before the caller's callback runs. playTrack instead attaches scripted
 * behaviors to actors as each one finishes loading through loadAsync, and toggles the rainbow.
 * stopTracks clears part of the sky state and the lightning that setups write.
 */
package yo.nativeland.village

import rs.core.task.DelayTask
import rs.core.task.Task
import rs.core.task.TaskEvent
import rs.lib.mp.color.ColorTools
import rs.lib.mp.geom.PointList
import rs.lib.mp.math.Vector2
import rs.lib.mp.math.Vector3
import rs.lib.mp.math.Vector4
import yo.lib.mp.gl.landscape.context.applyLighting
import yo.lib.mp.gl.landscape.context.monitor.ContextMonitor
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.lib.mp.gl.landscape.sky.Sky
import yo.lib.mp.gl.landscape.sky.lightening.Lightening
import yo.lib.mp.gl.landscape.sky.model.SkyModel
import yo.lib.mp.model.landscape.LandscapeTransform
import yo.nativeland.village.butterfly.Butterfly
import yo.nativeland.village.cat.BirdHuntCatDemo
import yo.nativeland.village.cat.Cat
import yo.nativeland.village.cat.SnowMeowCatDemo
import yo.nativeland.village.cow.Cow
import yo.nativeland.village.cow.CowWander
import yo.nativeland.village.dog.DigDog
import yo.nativeland.village.dog.RunDog
import yo.nativeland.village.dog.SitDog
import yo.nativeland.village.grandma.ScriptGrandmaBench
import yo.nativeland.village.grandpa.Grandpa
import yo.nativeland.village.grandpa.GrandpaFishScript
import yo.nativeland.village.grandpa.GrandpaIceSkating
import yo.nativeland.village.grandpa.GrandpaSki
import yo.nativeland.village.grandpa.GrandpaWorkout
import yo.nativeland.village.horse.HorseActor
import yo.nativeland.village.horse.HorseWalkActor

/**
 * All properties below are getters over the arena, so each read sees the arena's current landscape
 * host and bounds; nothing is cached at construction.
 */
class VillageScene(private val arena: VillageArena) {
    /**
     * The cast throws ClassCastException if the arena's landscape host is not a VillageLandscape,
     * and every setup goes through it.
     */
    val village: VillageLandscape
        get() = arena.landscapeHost as VillageLandscape
    val bounds: PointList
        get() = arena.sceneBounds
    private val sky: Sky
        get() = village.skyHost.sky
    private val lightening: Lightening
        get() = sky.lightening
    private val skyModel: SkyModel
        get() = village.actorContext.skyModel

    /**
     * Builds the New Year still: camera at scale 2.74, monitor on, lighting at intensity 0.25 with
     * tint 0x8292A6, snowman and tree placed, three houses shown, and four characters frozen and
     * tinted around one point.
     */
    private fun setupNewYear() {
        val actorContext = village.actorContext
        // A new transform replaces the context's one outright; this shot zooms further (2.74) than
        // summer and sunset (1.857) but less than the autumn storm (3.26).
        val landscapeTransform = LandscapeTransform()
        landscapeTransform.scale = 2.74f
        landscapeTransform.pan = Vector2(164.48f, 650f)
        actorContext.landscapeTransform = landscapeTransform
        // This is a flag on the shared ContextMonitor object, not per scene, and stopTracks does
        // not reset it.
        ContextMonitor.enabled = true
        // The refresh comes after the monitor flag is set, so it runs with monitoring already on.
        village.context.eventHub.refresh()
        arena.snowmanPart.snowman.visible = true
        village.context.lighting.intensity.setValue(0.25)
        village.context.tintColor.setValue(0x8292A6)

        // The custom center sits at 42% of the sky width and at the height minus 90 scaled units.
        // For example, width 1000, height 800 and unitScale 2 give (420, 620). invalidate is
        // called before commit so the new values are pushed.
        val skyParams = village.actorContext.skyModel
        skyParams.customCenter = Vector2(
            skyParams.width() * 0.42f,
            skyParams.height() - 90 * village.actorContext.unitScale()
        )
        skyParams.customHeight = 60f
        skyParams.invalidate()
        skyParams.commit()

        // The snowman's animation is stopped and its own color handling turned off, so the tint
        // below is written straight into its skeleton transform.
        arena.snowmanPart.snowman.apply {
            spineObject.playing = false
            direction = 2
            colorEnabled = false
            val skeleton = spineObject
            // The transform is requested, tinted at full strength 1f, then assigned back; the same
            // three steps recur in every pose helper below.
            skeleton.requestColorTransform().let {
                ColorTools.tint(it, 0x8085A3, 1f)
                skeleton.colorTransform = it
            }
            worldX = -270f
            worldY = 75f
            worldZ = arena.layout.horizon().value() - 120f
        }

        village.newYearTree.apply {
            setPositionX(570f)
            setPositionY(710f)
            treeScale = 1.5f
        }

        // Every house is first forced visible-capable and hidden, then only houses 0, 2 and 3 are
        // shown. hills.houses must hold at least four items, or the index lookups below throw.
        val hills = village.hills
        for (item in hills.houses) {
            val itemPart = item.itemPart
            itemPart.alwaysVisible = true
            itemPart.setShow(false)
        }
        hills.houses[0].itemPart.setShow(true)
        hills.houses[2].itemPart.setShow(true)
        hills.houses[3].itemPart.setShow(true)

        // All four characters are frozen around one shared point
        val point = Vector3(-40f, 10f, arena.layout.horizon().value() - 200f)
        // Grandma reuses grandpa's color, and the dog and cat share 0xA9A48F.
        val grandpaColor = 0xB0B0B0
        // Each pose runs only when that actor's load completes, so the four may settle in any
        // order and possibly after setupNewYear has returned.
        arena.grandpa.loadAsync { applyWinterTwoPose(point, grandpaColor, it) }
        arena.grandma.loadAsync { applyWinterPose(point, grandpaColor, it) }
        arena.dog.loadAsync { applyHowlingPose(point, 0xA9A48F, it) }
        arena.cat.loadAsync { applyLyingPose(point, 0xA9A48F, it) }

        // The foreground x offset of 500 matches the other shots; y is 130 here versus 50 in
        // summer, sunset and storm.
        village.foreground.offsetX = 500f
        village.foreground.offsetY = 130f
    }

    /**
     * Freezes grandpa on frame 124 of patty_cake/confused: the track is stopped, then its time is
     * set to 124/30 ≈ 4.13, the same frame-over-30 conversion used for the dog and cat.
     */
    private fun applyWinterTwoPose(point: Vector3, color: Int, grandpa: SpineActor) {
        grandpa.show()
        val skeleton = grandpa.spineObject
        // Throws ClassCastException if the loaded grandpa actor is not a Grandpa.
        val grandpaActor = grandpa as Grandpa
        grandpaActor.setSkin("winter2")
        grandpa.worldX = point.data[0] - 50f
        grandpa.worldY = point.data[1]
        grandpa.worldZ = point.data[2]
        grandpaActor.direction = 2
        skeleton.setAnimation(0, "patty_cake/confused", false).let {
            it.stop()
            it.setTrackTime(124f / 30f)
        }
        skeleton.requestColorTransform().let {
            ColorTools.tint(it, color, 1f)
            skeleton.colorTransform = it
        }
    }

    /**
     * Pairs with grandpa's pose: same animation and frame 124, the opposite direction value, and
     * 100 units away on x (point x +50 versus -50).
     */
    private fun applyWinterPose(point: Vector3, color: Int, grandma: SpineActor) {
        grandma.show()
        val skeleton = grandma.spineObject
        grandma.setSkin("winter")
        grandma.worldX = point.data[0] + 50f
        grandma.worldY = point.data[1]
        grandma.worldZ = point.data[2]
        grandma.direction = 1
        grandma.playAnimationFrame("patty_cake/confused", 124)
        skeleton.requestColorTransform().let {
            ColorTools.tint(it, color, 1f)
            skeleton.colorTransform = it
        }
    }

    /**
     * Only x and z are set, so the dog keeps its existing worldY. A track time of 56/30 ≈ 1.87
     * freezes frame 56 of sit/old/howls.
     */
    private fun applyHowlingPose(point: Vector3, color: Int, dog: SpineActor) {
        dog.show()
        dog.worldX = point.data[0] + 150f
        dog.worldZ = point.data[2] + 50f
        dog.visible = true
        dog.direction = 1
        val skeleton = dog.spineObject
        skeleton.setAnimation(0, "sit/old/howls", false).let {
            it.stop()
            it.setTrackTime(56f / 30f)
        }
        skeleton.requestColorTransform().let {
            ColorTools.tint(it, color, 1f)
            skeleton.colorTransform = it
        }
    }

    /**
     * A track time of 0 freezes the first frame of lie/back/asking_scratch; x is the shared
     * point's x unchanged.
     */
    private fun applyLyingPose(point: Vector3, color: Int, cat: SpineActor) {
        cat.show()
        cat.worldX = point.data[0] - 0f
        cat.worldZ = point.data[2] - 100f
        cat.direction = 2
        val skeleton = cat.spineObject
        skeleton.setAnimation(0, "lie/back/asking_scratch", false).let {
            it.stop()
            it.setTrackTime(0f / 30f)
        }
        skeleton.requestColorTransform().let {
            ColorTools.tint(it, color, 1f)
            skeleton.colorTransform = it
        }
    }

    /**
     * An unknown shot id matches no branch, so nothing is staged but the callback still runs.
     * Setup and callback run back to back in that order.
     */
    private fun runSceneSetup(shotId: String, callback: () -> Unit, event: TaskEvent) {
        when (shotId) {
            "village_summer" -> setupSummer()
            "village_sunset" -> setupSunset()
            "village_new_year" -> setupNewYear()
            "village_autumn_storm" -> setupAutumnStorm()
        }

        callback()
    }

    /**
     * Builds the summer still at scale 1.857: three chosen clouds, a new sky center and height
     * scale, and every actor paused on a fixed frame. A UFO hovers over the cow, and two
     * butterflies are added once they load.
     */
    private fun setupSummer() {
        val actorContext = village.actorContext
        val landscapeTransform = LandscapeTransform()
        landscapeTransform.scale = 1.8567141f
        landscapeTransform.pan = Vector2(159.00175f, 721.3357f)
        actorContext.landscapeTransform = landscapeTransform

        // cloudAt(4) needs at least five clouds in the group. Clouds 0, 4 and 1 are repositioned
        // and then become the group's only clouds through setClouds.
        val cloudGroup = sky.clouds.layer.group
        val firstCloud = cloudGroup.cloudAt(0)
        firstCloud.x = -250f
        firstCloud.y = -600f
        firstCloud.setPseudoZ(2000f)
        val secondCloud = cloudGroup.cloudAt(4)
        secondCloud.x = -320f
        secondCloud.y = -190f
        secondCloud.setPseudoZ(3615f)
        val thirdCloud = cloudGroup.cloudAt(1)
        thirdCloud.x = 0f
        thirdCloud.y = -300f
        thirdCloud.setPseudoZ(2500f)
        cloudGroup.setClouds(mutableListOf(firstCloud, secondCloud, thirdCloud))
        // These two fields are the ones stopTracks clears (heightScale to NaN, center to null).
        // The center sits at 35% width and 70% height: width 1000 and height 800 give (350, 560).
        skyModel.heightScale = 20f
        skyModel.center = Vector2(skyModel.width() * 0.35f, skyModel.height() * 0.7f)

        arena.stork.reset()
        arena.chickenFlock.apply {
            pos = Vector2(50f, arena.layout.pathLine().value() - 100f)
        }

        // Grandpa stands 50 past the ground line on z, on frame 0 of sunbathe/rotation with the
        // naked_flowers skin.
        arena.grandpa.apply {
            show()
            worldX = -230f
            worldZ = (arena.layout.groundLine().value() + 50f)
            direction = 2
            setSkin("naked_flowers")
            playAnimationFrame("sunbathe/rotation", 0)
        }

        arena.grandma.apply {
            show()
            // bounds must have at least 35 points. The x is shifted by the bench offset
            // for this actor, then 40 units left.
            val benchPoint = this@VillageScene.bounds.pointAt(34).toVector2()
            // For example, point 34 at (300, 500) with a bench offset of 20 puts grandma at x 280,
            // z 565.
            worldX = benchPoint.data[0] + arena.benchOffsets.offsetFor(this) - 40.0f
            worldZ = benchPoint.data[1] + 65.0f
            direction = 1
            playAnimationFrame("bench/knitting/default", 100)
        }
        arena.dog.apply {
            show()
            worldX = -420f
            worldZ = (arena.layout.groundLine().value() + 20f)
            direction = 2
            playAnimationFrame("pose_change/rest_to_sit", 0)
        }

        arena.cat.apply {
            show()
            worldPositionXZ = Vector2(-85f, arena.layout.pathLine().value())
            playAnimationFrame("scene/on_roof/fail_idle", 10)
        }

        // The cow must be placed before the UFO, which copies its worldZ; both share x 280.
        arena.cow.apply {
            show()
            worldX = 280f
            worldY = 20f
            worldZ = (arena.layout.roadLine().value() + 0f)
            direction = 1
            playAnimationFrame("scene/abduction/lift", 100)
        }

        arena.ufo.apply {
            show()
            worldX = 280f
            worldY = -550f
            worldZ = arena.cow.worldZ
            playAnimationFrame("abduction/up/default", 0)
            // Set after worldY, so height takes the UFO's final y of -550.
            height = worldY
        }

        arena.butterflies.let {
            // Each butterfly is added to the container only once its own load completes.
            Butterfly(it, Butterfly.Kind.BUTTERFLY).loadAsync { setupButterfly(it) }
            Butterfly(it, Butterfly.Kind.BUTTERFLY).loadAsync { setupNettleFly(it) }
        }

        village.foreground.let {
            it.offsetX = 500f
            it.offsetY = 50f
        }
    }

    /**
     * Adds the loaded butterfly to arena.container before showing it. It flies 170 units from the
     * nettle fly on x (-140 versus 30) at the same depth, with the other direction value, looping
     * fly_loop.
     */
    private fun setupButterfly(butterfly: SpineActor) {
        arena.container.addChild(butterfly)
        butterfly.apply {
            show()
            name = "butterfly"
            setSkin("kapustniza")
            worldX = -140f
            worldY = -142f
            worldZ = (arena.layout.horizon().value() - 450f)
            direction = 2
            playActorAnimation("fly_loop")
        }
    }

    /**
     * Counterpart of setupButterfly with the krapivniza skin; both sit at horizon minus 450 on z.
     */
    private fun setupNettleFly(nettleFly: SpineActor) {
        arena.container.addChild(nettleFly)
        nettleFly.apply {
            show()
            name = "krapivnitsa"
            setSkin("krapivniza")
            worldX = 30f
            worldY = -155f
            worldZ = (arena.layout.horizon().value() - 450f)
            direction = 1
            playActorAnimation("fly_loop")
        }
    }

    /**
     * Sets up the live summer behaviors, each attached when its actor finishes loading. The
     * callbacks work on the arena's actor fields; only placeDogActor also reads its argument.
     */
    private fun registerSummerActors() {
        arena.grandpa.loadAsync { setupGoldenFish(it) }
        arena.grandma.loadAsync { addGrandmaActor(it) }
        arena.dog.loadAsync { placeDogActor(it) }
        arena.cow.loadAsync { setupCowGrazing(it) }
    }

    /**
     * Sets the naked_flowers variant and attaches a fishing script with flag 1 and the goldenFish
     * name.
     */
    private fun setupGoldenFish(grandpa: SpineActor) {
        arena.grandpa.setVariant("naked_flowers")
        arena.grandpa.addActor(
                    GrandpaFishScript().apply {
                        setFlags(1)
                        setFishName("goldenFish")
                    }
                )
    }

    /**
     * The bench script is built now but run from a second loadAsync on the same grandma, so
     * runScript happens only inside that nested callback.
     */
    private fun addGrandmaActor(grandma: SpineActor) {
        val script = ScriptGrandmaBench().apply {
            setFlags(1)
        }

        arena.grandma.loadAsync { attachGrandma(script, it) }
    }

    private fun attachGrandma(script: ScriptGrandmaBench, grandma: SpineActor) {
        arena.grandma.runScript(script)
    }

    /**
     * Needs at least 19 bounds points. For example, point 18 at (200, 400) puts the dog at x 20, z
     * 390, before the SitDog script is attached to arena.dog.
     */
    private fun placeDogActor(dog: SpineActor) {
        val dogPoint = arena.sceneBounds.pointAt(18).toVector2()
        dog.worldX = dogPoint.data[0] - 180f
        dog.worldZ = dogPoint.data[1] - 10f
        dog.visible = true
        dog.direction = 2
        SitDog().let { script ->
            arena.dog.addActor(script)
        }
    }

    /**
     * Walking is stopped first, then a wander script that grazes with far_graze is attached.
     */
    private fun setupCowGrazing(cow: SpineActor) {
        arena.cow.apply {
            stopWalking()
            addActor(
                CowWander().apply {
                    setGrazeAnimation("far_graze")
                }
            )
        }
    }

    /**
     * Builds the sunset still with the summer camera: no clouds, and the sky center at 85% width
     * and 95% height. Grandpa holds the golden fish, grandma does yoga with the dog next to her,
     * and the horse and cow walk at their lines' scale.
     */
    private fun setupSunset() {
        val actorContext = village.actorContext
        val landscapeTransform = LandscapeTransform()
        landscapeTransform.scale = 1.8567141f
        landscapeTransform.pan = Vector2(159.00175f, 721.3357f)
        actorContext.landscapeTransform = landscapeTransform
        // An empty list is passed here, whereas stopTracks passes null.
        sky.clouds.layer.group.setClouds(mutableListOf())
        skyModel.center = Vector2(skyModel.width() * 0.85f, skyModel.height() * 0.95f)
        // Grandpa and the cat are placed from bounds point 18. For example, (200, 400) gives a
        // fish position of (160, 300) and puts the cat at (60, 300).
        val position = bounds.pointAt(18).toVector2()
        val fishPosition = Vector2(position.data[0] - 40f, position.data[1] - 100f)
        arena.grandpa.apply {
            show()
            worldPositionXZ = fishPosition
            spineObject.run {
                // Shows the fish and glare attachments on grandpa's skeleton and gives each slot
                // its own color transform.
                setAttachment("fish", "gold_fish")
                setSlotColorTransform(
                    "fish",
                    floatArrayOf(1f, 1f, 1f, -1f, 0f, 0f, 0f, 0f)
                )
                setAttachment("glare", "fx_0003_glare_1")
                // Lighting is applied to the ColorTools.copy result using grandpa's
                // distanceMeters. The fish and glare transforms are both derived from it and set
                // with the extra true flag.
                val baseTransform = ColorTools.copy(requestColorTransform())
                village.context.applyLighting(baseTransform, distanceMeters, "light")
                val fishTransform = ColorTools.multiply(baseTransform, Vector4(1f, 1f, 1f, 1f))
                val glareTransform = ColorTools.multiply(fishTransform, Vector4(1f, 1f, 1f, 1f))
                setSlotColorTransform("fish", fishTransform, true)
                setSlotColorTransform("glare", glareTransform, true)
            }
            playAnimationFrame("fishing/summer/success", 155)
        }

        arena.grandma.apply {
            show()
            val yogaPoint = this@VillageScene.bounds.pointAt(5).toVector2()
            worldX = yogaPoint.data[0] - 180f
            worldZ = yogaPoint.data[1]
            setSkin("yoga")
            direction = 2
            playActorAnimation("yoga/sit/pose_2/fatality/start")
        }

        // Must follow grandma's setup, since the dog reads her position. Her x is point 5 minus
        // 180, so the dog at +180 lands exactly on point 5's x, on her z.
        arena.dog.apply {
            show()
            val grandmaPosition = arena.grandma.worldPositionXZ
            worldX = grandmaPosition.data[0] + 180f
            worldZ = grandmaPosition.data[1]
            direction = 1
            playAnimationFrame("lie/on_paws/idle_5", 155)
        }

        arena.cat.apply {
            show()
            worldPositionXZ = Vector2(fishPosition.data[0] - 100f, fishPosition.data[1])
            playActorAnimation(Cat.SCRATCH_ROOF_FAIL[2])
        }

        // speedFactor follows the path line's scale. The walk plays on the default track while
        // track 2 layers the first non-walk method over it.
        arena.horse.apply {
            show()
            speedFactor = arena.layout.pathLine().scale()
            worldX = -350f
            direction = 2
            playActorAnimation("graze/walk/default")
            playOnTrack(2, HorseActor.METHODS_EXCEPT_WALKS[0])
        }

        // The cow's speed follows the road line's scale instead.
        arena.cow.apply {
            show()
            speedFactor = arena.layout.roadLine().scale()
            worldX = 400f
            direction = 1
            playActorAnimation(Cow.ALL_METHODS[0])
        }

        village.foreground.let {
            it.offsetX = 500f
            it.offsetY = 50f
        }
    }

    /**
     * Autumn behaviors cover grandpa, cat and dog only; grandma, cow and horse get nothing here.
     */
    private fun registerAutumnActors() {
        arena.grandpa.loadAsync { setupAutumnActor(it) }
        arena.cat.loadAsync { addCatActor(it) }
        arena.dog.loadAsync { addDogActor(it) }
    }

    /**
     * Attaches GrandpaWorkout(1) with flag 1 and the autumn season.
     */
    private fun setupAutumnActor(grandpa: SpineActor) {
        arena.grandpa.tools
        arena.grandpa.addActor(
            GrandpaWorkout(1).also {
                it.setFlags(1)
                it.setSeason("autumn")
            }
        )
    }

    private fun addCatActor(cat: SpineActor) {
        arena.cat.addActor(BirdHuntCatDemo())
    }

    private fun addDogActor(dog: SpineActor) {
        arena.dog.addActor(DigDog())
    }

    /**
     * Winter behaviors cover grandpa, grandma, dog, cat and horse, each attached when that actor
     * finishes loading.
     */
    private fun registerWinterActors() {
        arena.grandpa.loadAsync { setupRunThrough(it) }
        arena.grandma.loadAsync { setupKnittingBench(it) }
        arena.dog.loadAsync { setupDogSit(it) }
        arena.cat.loadAsync { setupCatWatcher(it) }
        arena.horse.loadAsync { setupFarHorse(it) }
    }

    /**
     * Grandpa gets the run_through ski script now and, through the delay, the ice-skating jump
     * script later.
     */
    private fun setupRunThrough(grandpa: SpineActor) {
        val script = GrandpaSki().apply {
            setFlags(1)
            setVariant("run_through")
        }

        // Switch to the jump script after a fixed delay
        val task: Task = DelayTask(2700L)
        // Here it is the TaskEvent of the finished delay, passed through to setupJumpingActor.
        task.onFinishCallbackFun = { setupJumpingActor(it) }
        // The delay starts before the ski script is attached; both scripts go to arena.grandpa
        // through addActor.
        task.start()
        arena.grandpa.addActor(script)
    }

    private fun setupJumpingActor(event: TaskEvent) {
        val script = GrandpaIceSkating().apply {
            setFlags(1)
            setAction("jump")
        }

        arena.grandpa.addActor(script)
    }

    /**
     * Runs grandma's coffee script with argument 3.
     */
    private fun setupKnittingBench(grandma: SpineActor) {
        arena.grandma.runCoffeeScriptAt(3)
    }

    private fun setupDogSit(dog: SpineActor) {
        arena.dog.addActor(RunDog(0L))
    }

    private fun setupCatWatcher(cat: SpineActor) {
        arena.cat.addActor(SnowMeowCatDemo())
    }

    /**
     * Attaches a walk script that uses the far_walk walk name.
     */
    private fun setupFarHorse(horse: SpineActor) {
        arena.horse.addActor(
                    HorseWalkActor().apply {
                        setWalkName("far_walk")
                    }
                )
    }

    /**
     * Public, unlike the other setups, so it can be called without makeShot. Builds the storm
     * still at the largest zoom (3.26): grandpa and grandma hold banners 70 apart on x at horizon
     * plus 50, and the dog howls on frame 76. A rotated cow is lifted to y -700, and lightning
     * bolts are added once their task finishes.
     */
    fun setupAutumnStorm() {
        val actorContext = village.actorContext
        val landscapeTransform = LandscapeTransform()
        landscapeTransform.scale = 3.26f
        landscapeTransform.pan = Vector2(470f, 1229.2f)
        actorContext.landscapeTransform = landscapeTransform
        arena.grandpa.apply {
            show()
            worldX = -250f
            worldZ = arena.layout.horizon().value() + 50f
            setSkin("holiday")
            playActorAnimation("banner2")
        }

        arena.grandma.apply {
            show()
            worldX = -180f
            worldZ = arena.layout.horizon().value() + 50f
            direction = 1
            setSkin("russian")
            playActorAnimation("banner/banner")
        }

        arena.dog.apply {
            show()
            worldX = -50f
            worldZ = arena.layout.horizon().value()
            direction = 1
            playAnimationFrame("sit/old/howls", 76)
        }

        arena.cow.apply {
            show()
            worldX = -500f
            worldY = -700f
            worldZ = arena.layout.pathLine().value()
            // 2.0943952 radians is 120 degrees (2π/3).
            rotation = 2.0943952f
            direction = 2
            spineObject.setAttachment("shadow", "")
            playAnimationFrame(Cow.ALL_METHODS[0], 0)
        }

        arena.tree.tree.worldX = -520f
        village.foreground.let {
            it.offsetX = 500f
            it.offsetY = 50f
        }
        // Earlier bolts are removed first. New ones are added only when the lightenings task
        // finishes, and its Boolean result is passed to addLightening.
        lightening.removeChildren()
        Task.start(lightening.lightenings()) { addLightening(it) }
    }

    /**
     * Adds two bolts centered horizontally on the view root, shifted right by 50 and 80 scaled
     * units. For example, unitScale 2, root width 1000 and a bolt frame width of 100 give the
     * first bolt x = 100 + 500 - 50 = 550 and y = -400.
     */
    private fun addLightening(value: Boolean) {
        val firstBolt = lightening.createBolt(5)
        lightening.addChild(firstBolt)
        val unitScale = village.actorContext.unitScale()
        val root = village.actorContext.view.root()
        val width = root.width
        firstBolt.x = 50 * unitScale + width * 1f / 2f - firstBolt.frame().width / 2f
        firstBolt.y = -200 * unitScale
        // The second bolt is built with 2 instead of 5 and sits at y -120 scaled.
        val secondBolt = lightening.createBolt(2)
        lightening.addChild(secondBolt)
        secondBolt.x = 80 * unitScale + root.width * 1f / 2f - secondBolt.frame().width / 2f
        secondBolt.y = -120 * unitScale
    }

    /**
     * Undoes only the sky center, height scale, lightning and cloud list. Attached scripts, actor
     * positions, the camera, the New Year custom sky fields and the rainbow stay as they are.
     */
    fun stopTracks() {
        skyModel.center = null
        skyModel.heightScale = Float.NaN
        lightening.removeChildren()
        sky.clouds.layer.group.setClouds(null)
    }

    /**
     * Scene setup runs only after the tasks from arena.createTasks() finish, so actors and sky
     * exist by the time a setup touches them. The callback fires after setup, not when makeShot
     * returns.
     */
    fun makeShot(shotId: String, callback: () -> Unit) {
        arena.createTasks().run {
            // Here it is the TaskEvent from the finished task set; runSceneSetup receives it
            // alongside the shot id and callback.
            onFinishCallbackFun = { runSceneSetup(shotId, callback, it) }
            start()
        }
    }

    /**
     * An unknown track id registers no behaviors but still updates the rainbow below. Scripts are
     * attached through loadAsync, so they may start after playTrack returns.
     */
    fun playTrack(trackId: String) {
        when (trackId) {
            "summer" -> registerSummerActors()
            "autumn" -> registerAutumnActors()
            "winter" -> registerWinterActors()
        }

        // The rainbow is configured on every call and shown only for autumn, so summer, winter or
        // an unknown id hide it.
        sky.rainbow().apply {
            visible = (trackId == "autumn")
            thickness = 0.16f
            height = 250f
            opacity = 0.5f
        }
    }
}
