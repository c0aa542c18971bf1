/*
 * Assembles the village landscape on an arena-based landscape. doInit builds the actor context and
 * a "season" container part, and fills it with hills, firs, the arena, balloons, birds, water,
 * ground, road and an airplane. The fence, house, garland, New Year tree and pond pieces go into
 * the arena, while the foreground is added straight to the root part. The wind model and sound
 * controller share the play state, which setPlaying updates. Shots and tracks are handed to the
 * arena scene. The seasonal action controller is started at the head of doInit and disposed in
 * doDispose.
 */
package yo.nativeland.village

import rs.core.Interval
import rs.core.json.JsonUtil
import rs.core.task.CompoundTask
import rs.core.task.WaitTask
import rs.lib.mp.gl.core.Camera
import rs.lib.mp.pixi.TextureLoadTask
import yo.lib.mp.gl.landscape.arena.ArenaLandscape
import yo.lib.mp.gl.landscape.core.ActorContext
import yo.lib.mp.gl.landscape.parts.ContainerPart
import yo.lib.mp.model.landscape.LandscapeInfoDelta
import yo.nativeland.village.house.House

class VillageLandscape : ArenaLandscape(VillageArena()) {
    /**
     * The constructor passes a VillageArena to the base class, which is what this cast relies on.
     */
    val arena: VillageArena
        get() = getLandscapeArena() as VillageArena
    lateinit var foreground: yo.lib.mp.gl.landscape.parts.ForegroundPart
    private lateinit var balloonPart: yo.lib.mp.gl.landscape.parts.balloon.BalloonsPart

    private lateinit var soundController: yo.lib.mp.gl.landscape.parts.village.VillageSoundController
    private lateinit var windModel: yo.lib.mp.gl.landscape.parts.wind.WindModel
    lateinit var house: House

    /** The hills, whose houses the New Year shot shows and hides. */
    lateinit var hills: HillsLandscape
    lateinit var newYearTree: yo.lib.mp.gl.landscape.parts.newyearTree.NewYearTreePart

    /**
     * Read again on each access, so onInfoChanged picks up a new custom JSON value. The foreground
     * is shown when the key is absent.
     */
    val isForegroundShown: Boolean
        get() = JsonUtil.getBoolean(getLandscapeInfo().getCustomJson(), "show_foreground", true)



    /**
     * Created with the landscape but not subscribed until start() is called from doInit.
     */
    private val seasonActions = SeasonalActionController(this)

    /**
     * windModel and soundController are lateinit and set only in doInit, so disposing before init
     * would throw when they are read.
     */
    override fun doDispose() {
        windModel.dispose()
        soundController.dispose()
        seasonActions.dispose()
        getLoadTask()?.dispose()
        super.doDispose()
    }

    override fun doInit() {
        seasonActions.start()
        val actorContext = ActorContext(this).apply {
            setParallax(15f, 2f)
            // 25/12 gives a content scale of about 2.083.
            setContentScale(25f / 12f)
            setZoom(1f)
            setFocalLength(1200f)
        }
        setActorContext(actorContext)
        val seasonPart = ContainerPart().apply {
            setParentPath(null)
            setFolderName("season")
            actorContext.rootPart.add(this)
        }
        windModel = yo.lib.mp.gl.landscape.parts.wind.WindModel().apply {
            // The wind model follows the landscape context and current play state, and is later
            // given to the sound controller.
            setup(this@VillageLandscape.context)
            setPlay(this@VillageLandscape.isPlay)
        }
        val hills = HillsLandscape().apply {
            setDistance(2000f)
            seasonPart.add(this)
        }
        this.hills = hills
        val group = yo.lib.mp.gl.landscape.parts.StaticObjectPart("firs", 800f).apply {
            setParallaxDistance(1200f)
            seasonPart.add(this)
        }
        arena.apply {
            setParallaxDistance(1200f)
            seasonPart.add(this)
        }
        val balloons = yo.lib.mp.gl.landscape.parts.balloon.BalloonsPart("balloons").apply {
            // 14 × 48 = 672, multiplied by the vector scale; for example, a scale of 2 gives a
            // maximum altitude of 1344.
            setMaxAltitude(14f * 48f * actorContext.getVectorScale())
            setDistance(900f)
            seasonPart.add(this)
        }
        balloonPart = balloons
        yo.lib.mp.gl.landscape.parts.BirdsPart(600f, "birds").apply {
            birdKind = "crow"
            setAltitude(250f / 2f)
            setDistance(850f)
            seasonPart.add(this)
        }
        yo.lib.mp.gl.landscape.parts.water.animated.AnimatedWaterPart().apply {
            setParallaxDistance(1200f)
            setMode(yo.lib.mp.gl.landscape.parts.water.animated.AnimatedWaterPart.Mode.WINTER)
            seasonPart.add(this)
        }
        // 1000 × 0.7 evaluates to 700, the same width used for the road and ground_front parts.
        val horizon = yo.lib.mp.gl.landscape.parts.GroundPart("ground", 1000f * 0.7f, 2000f).apply {
            isGroundLayer = true
            setParallaxDistance(1200f)
            seasonPart.add(this)
        }
        val road: yo.lib.mp.gl.landscape.parts.StaticObjectPart = yo.lib.mp.gl.landscape.parts.StaticObjectPart("road", 1000f * 0.7f).apply {
            isGround = true
            setParallaxDistance(1200f)
            seasonPart.add(this)
        }
        val groundFront: yo.lib.mp.gl.landscape.parts.StaticObjectPart = yo.lib.mp.gl.landscape.parts.StaticObjectPart("ground_front", 1000f * 0.7f).apply {
            isGround = true
            setParallaxDistance(1200f)
            seasonPart.add(this)
        }
        // The fence and the parts after it are added to the arena rather than the season part, so
        // they belong to the arena's container.
        val fence = yo.lib.mp.gl.landscape.parts.StaticObjectPart("fence", fenceWidth)
        arena.add(fence)

        val house = House(1220f).apply {
            setPositionX(362.75f)
            setPositionY(595.85f)
            this@VillageLandscape.arena.add(this)
        }
        this.house = house
        val houseGroundCover = yo.lib.mp.gl.landscape.parts.StaticObjectPart("house_ground_cover", 1220f)
        arena.add(houseGroundCover)
        val garland = yo.lib.mp.gl.landscape.parts.garland.GarlandPart("garland_mc").apply {
            setDistance(1220f)
            this@VillageLandscape.arena.add(this)
        }
        val tree = yo.lib.mp.gl.landscape.parts.newyearTree.NewYearTreePart(1420f, "newyearTree", null).apply {
            setPositionX(580f)
            setPositionY(680f)
            treeScale = 1.2f
            this@VillageLandscape.arena.add(this)
        }
        newYearTree = tree
        // With pondWidth 860, the well rocks get a width of 850.
        val wellRocks = yo.lib.mp.gl.landscape.parts.StaticObjectPart("well_rocks", pondWidth - 10f)
        arena.add(wellRocks)
    val pondBottom: yo.lib.mp.gl.landscape.core.LandscapePart =
        yo.lib.mp.gl.landscape.parts.StaticObjectPart("pond_bottom", pondWidth)

    // The pond bottom is marked as an underlay before being added to the arena.
    pondBottom.setUnderlay(true)
    arena.add(pondBottom)
        yo.lib.mp.gl.landscape.parts.StaticObjectPart("pond_top", pondTopWidth).apply {
            this@VillageLandscape.arena.add(this)
        }
        // Attached to the root part instead of the season part. Whether it is enabled comes from
        // isForegroundShown here and again in onInfoChanged.
        foreground = yo.lib.mp.gl.landscape.parts.ForegroundPart("foreground").apply {
            setDensity(.9f)
            setSpacing(30f)
            setMinDistance(200f)
            setMaxDistance(600f)
            assetPath = ("landscape/foreground/burdocks2")
            setParallaxDistance(2000f)
            setParentPath(null)
            setEnabled(isForegroundShown)
            actorContext.rootPart.add(this)
        }
        yo.lib.mp.gl.landscape.parts.airplane.AirplanePart().apply {
            // The airplane is given a height between 500 and 628 and a distance between 1200 and
            // 2000.
            heightRange = Interval(500f, 628f)
            distanceRange = Interval(1200f, 2000f)
            seasonPart.add(this)
        }
        // The sound controller starts with the landscape's current play state and shares the wind
        // model created above.
        soundController = yo.lib.mp.gl.landscape.parts.village.VillageSoundController(context, windModel).also {
            it.setPlay(isPlay)
            it.start()
        }
    }

    override fun stopTracks() {
        arena.scene.stopTracks()
    }

    override fun updateCamera() {

        // A new camera is built on each call. With a vector scale of 2, x is −260, y is 1520 and
        // the pivot sits at half the view width.
        val c = Camera()
        val k = -130f * getActorContext().getVectorScale()
        c.setX(k)
        c.setPivotX(getActorContext().getViewWidth() / 2)
        c.setY(760 * getActorContext().getVectorScale())
        c.setNear(570f)
        c.setFar(800f)
        getActorContext().setCamera(c)
    }

    override fun loadResources(parent: CompoundTask) {
        // Without a UI load task nothing is added to the parent, and no UI textures are loaded.
        val uiStage = context.getUiLoadTask() ?: return
        val uiTask = WaitTask(uiStage)
        // The UI texture task is created only after the UI stage finishes, and only if that stage
        // succeeded. It is added to the parent compound task at that point.
        uiTask.setOnFinishCallbackFun {
            if (!uiStage.isSuccess()) return@setOnFinishCallbackFun
            val uiContainer = TextureLoadTask(renderer, "${getDirPath()}/ui", 2)
            parent.add(uiContainer)
            setUiTextureLoadTask(uiContainer)

        }

        parent.add(uiTask)

    }

    override fun onInfoChanged(delta: LandscapeInfoDelta) {
        foreground.setEnabled(isForegroundShown)
    }

    override fun makeShot(shotId: String, callback: () -> Unit) {
        // The scene's completion is wrapped so the caller's callback receives no arguments.
        arena.scene.makeShot(shotId) { callback() }
    }

    override fun playTrack(trackId: String) {
        arena.scene.playTrack(trackId)
    }

    /**
     * Play state goes to both the wind model and the sound controller, and both must already exist
     * from doInit.
     */
    override fun setPlaying(value: Boolean) {
        windModel.setPlay(value)
        soundController.setPlay(value)
    }

    companion object {
        private val treeDepth = 580f
        /**
         * pondTopWidth is the only public width here; the others are used only inside this class.
         */
        val pondTopWidth = 1205f
        private val fenceWidth = 1700f
        private val pondWidth = 860f
    }
}
