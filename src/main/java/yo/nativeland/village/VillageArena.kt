/*
 * Builds and runs the village arena: it creates the navigation graph and village map, registers
 * the scenery parts on init, and adds, loads and starts the animal and character actors when the
 * arena is attached. The attach path is fixed: map and graph are refreshed, the actors are
 * constructed and added to the container, their load tasks are started, and their idle scripts are
 * launched. Debug flags and landscape context changes reach it through listeners that are added in
 * doInit or doAfterAttach and removed in doDispose or doDetach. After a long pause, doAppear
 * resets every actor and launches them again.
 */
package yo.nativeland.village

import kotlin.math.min
import rs.core.DebugFlags
import rs.core.MpLogger
import rs.core.RsSystem
import rs.core.event.DeltaEvent
import rs.core.p
import rs.core.task.CompositeTask
import rs.core.task.Task
import rs.core.time.TimeUtil
import rs.lib.mp.geom.Bounds
import rs.lib.mp.geom.Graph
import rs.lib.mp.gl.actor.ActorContainer
import rs.lib.mp.gl.actor.ActorContainerSupport
import rs.lib.mp.math.Vector2
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.Trace
import rs.lib.mp.sound.Sound
import rs.lib.mp.spine.RsSpineManager
import rs.lib.mp.ui.Tooltip
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.arena.ArenaConditions
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.lib.mp.model.landscape.LandscapeInfoDelta
import yo.nativeland.village.bird.BirdSpawner
import yo.nativeland.village.bird.migratory.FlockSpawner
import yo.nativeland.village.bug.Bugs
import yo.nativeland.village.butterfly.Butterflies
import yo.nativeland.village.butterfly.Butterfly
import yo.nativeland.village.cat.Cat
import yo.nativeland.village.chicken.ChickenFlock
import yo.nativeland.village.controllers.ActorOffsetController
import yo.nativeland.village.cow.Cow
import yo.nativeland.village.dog.Dog
import yo.nativeland.village.dragonfly.DragonflyPart
import yo.nativeland.village.dragon.Dragon
import yo.nativeland.village.grandma.Grandma
import yo.nativeland.village.grandpa.Grandpa
import yo.nativeland.village.horse.HorseActor
import yo.nativeland.village.map.VillageMap
import yo.nativeland.village.moroz.GiftRegistry
import yo.nativeland.village.moroz.Moroz
import yo.nativeland.village.moroz.Santa
import yo.nativeland.village.mouse.MouseSpawner
import yo.nativeland.village.pig.PigActor
import yo.nativeland.village.snowman.SnowmanPart
import yo.nativeland.village.stork.StorkPart
import yo.nativeland.village.tractor.Tractor
import yo.nativeland.village.tree.TreeLandscapePart
import yo.nativeland.village.ufo.UfoActor
import yo.nativeland.village.yaga.BabaYagaActor
import yo.nativeland.village.yaga.WitchActor

class VillageArena : ArenaActorState() {
    companion object {
        var ignoreActors = false

        /** The optional extra scenery (ExtraVillagePart); off unless a host turns it on. */
        var extraPartEnabled = false

        /**
         * Milliseconds of pause after which doAppear restarts the actors: 5000 when MpLogger.rd is
         * set, otherwise 300000.
         */
        private val IDLE_TIMEOUT = if (MpLogger.rd) 5000L else 300000L // 5 minutes
    }
    /**
     * Each lateinit actor below is assigned only in addActors, so reading one before doAfterAttach
     * throws UninitializedPropertyAccessException.
     */
    lateinit var chickenFlock: ChickenFlock
    lateinit var benchOffsets: ActorOffsetController
    lateinit var grandpa: Grandpa
    lateinit var grandma: Grandma
    lateinit var dog: Dog
    lateinit var cat: Cat
    lateinit var horse: HorseActor
    lateinit var cow: Cow
    lateinit var pig: PigActor
    lateinit var tractor: Tractor
    lateinit var ufo: UfoActor
    lateinit var yaga: BabaYagaActor
    lateinit var witch: WitchActor
    lateinit var dragon: Dragon
    lateinit var santa: Santa
    lateinit var moroz: Moroz
    lateinit var secondCat: Cat
    /**
     * Declared before villageMap and the init block on purpose: Kotlin runs initializers in
     * declaration order, and both of those read navGraphDebug.graph.
     */
    private val navGraphDebug = VillageNavGraphDebug(this)
    /**
     * Takes the graph's bounds through getGraphBounds, which returns navGraphDebug.graph, so it
     * depends on the line above already having run.
     */
    private val villageMap = VillageMap(getGraphBounds())

    init {
        // The scene's floor points are the navigation points, by node id (the shots place the
        // actors at them).
        for ((id, node) in navGraphDebug.graph.nodes) sceneBounds.set(id, node.position)
    }
    val skeletonFactory = SkeletonFactory(this)
    val doorScene = DoorScene()
    val tree = TreeLandscapePart()
    private val decor = DecorPart()
    val well = WellPart()
    val snowmanPart = SnowmanPart()
    /**
     * Every constructed SpineActor, in creation order; resetActors and disposeActors walk this
     * list, while chickenFlock is handled separately because it is not a SpineActor here.
     */
    private val actors = ArrayList<SpineActor>()
    val milkBowl = MilkBowl(this)

    /** The depths of the village's lines (horizon, path, ground, road) the scenes place actors by. */
    val layout = VillageLayout(this)
    val stork = StorkPart()
    val butterflies = Butterflies()
    val dragonflies = DragonflyPart()
    val bugs = Bugs()
    val birds = BirdSpawner()
    private val flockSpawner = FlockSpawner()
    val mouse = MouseSpawner()
    val giftRegistry = GiftRegistry()
    val commands = VillageCommands(this)
    val scene = VillageScene(this)

    private val tooltip = Tooltip("info")

    /** Taps on the animals act (a cow changes colour, ...) only while this is set. */
    var animalTapsEnabled = false


    /**
     * Each actor is built with this arena, added to the display container, and recorded in actors.
     * The second cat is a separate Cat instance renamed "cat2" so it can be told apart from the
     * first.
     */
    private fun addActors() {
        chickenFlock = ChickenFlock(this)

        this.grandpa =  Grandpa(this).also {
            container.addChild(it)
            actors.add(it)
        }
        this.grandma =  Grandma(this).also {
            container.addChild(it)
            actors.add(it)
        }
        this.dog = Dog(this).also {
            container.addChild(it)
            actors.add(it)
        }
        this.cat = Cat(this).also {
            container.addChild(it)
            actors.add(it)
        }
        this.horse = HorseActor(this).also {
            container.addChild(it)
            actors.add(it)
        }
        this.cow = Cow(this).also {
            container.addChild(it)
            actors.add(it)
        }
        this.pig = PigActor(this).also {
            container.addChild(it)
            actors.add(it)
        }
        this.tractor = Tractor(this).also {
            container.addChild(it)
            actors.add(it)
        }
        this.ufo = UfoActor(this).also {
            container.addChild(it)
            actors.add(it)
        }
        this.yaga = BabaYagaActor(this).also {
            container.addChild(it)
            actors.add(it)
        }
        this.witch = WitchActor(this).also {
            container.addChild(it)
            actors.add(it)
        }
        this.dragon = Dragon(this).also {
            container.addChild(it)
            actors.add(it)
        }
        this.santa = Santa(this).also {
            container.addChild(it)
            actors.add(it)
        }
        this.moroz = Moroz(this).also {
            container.addChild(it)
            actors.add(it)
        }
        this.secondCat = Cat(this).also {
            it.setName("cat2")
            container.addChild(it)
            actors.add(it)
        }
    }


    private fun debugCheck() {
    }

    /**
     * Pauses the chickens and stops each actor's script, but does not remove or dispose anything,
     * so launchActors can start the same instances again.
     */
    private fun resetActors() {
        chickenFlock.pause()
        for (actor in actors) {
            actor.stopScriptAndReset()
        }
    }

    /**
     * Disposes only actors that are not already disposed. This matters because doDetach calls
     * container.disposeChildren() first and that may already have taken some of them down. The
     * list is then cleared so a later addActors starts empty.
     */
    private fun disposeActors() {
        p("VillageArena.disposeActors()")
        chickenFlock.dispose()
        for (actor in actors) {
            if (!actor.isDisposed) {
                actor.dispose()
            }
        }
        actors.clear()
    }

    /**
     * Brings the container's pointer handling in line with the showCoordinatesTooltip flag. It
     * returns early when the flag already matches whether onContainerMotion is registered, so
     * repeated calls neither add the listener twice nor remove it twice. When turning the handling
     * on, the hit rect covers the full landscape content size so every point reports coordinates.
     */
    private fun updateContainerHitRect() {
        val show = DebugFlags.showCoordinatesTooltip.value
        if (show == container.onMotion.has(::onContainerMotion)) return
        if (!show) {
            container.setInteractive(false)
            container.onMotion.remove(::onContainerMotion)
        } else {
            val tooltip = tooltip
            tooltip.setInteractive(false)
            tooltip.setHideDelay(5000)
            if (!tooltip.isInitialized()) tooltip.init()
            container.setHitRect(Rectangle(0f, 0f, hostLandscape.contentWidth, hostLandscape.contentHeight))
            container.setInteractive(true)
            container.onMotion.add(::onContainerMotion)
        }
    }

    /**
     * Starts each actor's idle behaviour. Under the ignoreActors, test or screenshot flags it does
     * nothing, which leaves the actors constructed but idle.
     */
    private fun launchActors() {
        p("VillageArena.launchActors()")
        if (DebugFlags.ignoreActors.value || DebugFlags.isTestMode || DebugFlags.isScreenshotMode) return

        chickenFlock.scheduleSpawn()
        grandpa.runWithDebugIndicator()
        grandma.checkMilkBowlTakeout()
        dog.start()
        cat.playRestScript()
        cow.setupTail()
        horse.setupTail()
        tractor.resumeIdle()
        ufo.resumeFlying()
        yaga.restart()
        witch.restart()
        moroz.resumeScheduling()
        santa.resumeScheduling()
    }


    /**
     * Weather is re-checked when the delta is marked all or weather. The chickens are updated only
     * when it is marked all or time; a delta carrying only weather returns before reaching them.
     */
    private fun onLandscapeContextChange(event: DeltaEvent?) {
        val delta = (event as DeltaEvent).delta as LandscapeContextDelta
        if (delta.all || delta.weather) onWeatherChange()
        if (!delta.all && !delta.time)  return
        chickenFlock.updateChickens()
    }

    /**
     * Adds the "rain" condition only when it is absent, so repeated weather deltas during rain
     * neither duplicate it nor restart it. Any non-rain precipitation removes it.
     */
    private fun onWeatherChange() {
        if (hostLandscape.context.weather.precipitation == "rain") {
            if (!conditions.contains("rain")) {
                conditions.add(ArenaConditions.Entry("rain", null), 8000)
            }
        } else {
            conditions.remove("rain")
        }
    }


    override fun getVillageMap(): VillageMap = villageMap

    override fun getGraphBounds(): Bounds = navGraphDebug.graph

    /** The level a scene now holds (none while no scene holds one); the tractor stays off it. */
    class LevelTracker {
        private var levelId: ArenaLevel.LevelId = ArenaLevel.LevelId.none()

        fun getCurrentLevelId(): ArenaLevel.LevelId = levelId

        fun setCurrentLevelId(value: ArenaLevel.LevelId) {
            levelId = value
        }
    }

    private val levelTracker = LevelTracker()

    fun getLevelTracker(): LevelTracker = levelTracker

    /** The name the scenes and the overlay read the village map by. */
    val map get() = villageMap

    /** The arena's navigation points (node ids 0..54), read by the scenes and the parts. */
    val navigation: Graph
        get() = navGraphDebug.graph

    override fun createRoot(): DisplayObject = ActorContainer().apply { setName("arena") }

    /**
     * Teardown runs in reverse of doAfterAttach. The tooltip and motion listener go first, then
     * the milk bowl, the container's children and the actors. After that the context listener is
     * dropped and the conditions are stopped and emptied so none survive into a later attach.
     */
    override fun doDetach() {
        p("[" + renderer.name + "] === VillageArena.doDetach()")
        tooltip.removeFromParent()
        if (container.onMotion.has(::onContainerMotion)) {
            container.onMotion.remove(::onContainerMotion)
        }
        milkBowl.dispose()
        container.disposeChildren()
        disposeActors()
        hostLandscape.getContext().onChange.remove(::onLandscapeContextChange)
        conditions.stop()
        conditions.clear()
        p("[" + renderer.name + "] === ~VillageArena.doDetach()")
    }

    override fun doDisappear() {
        p("VillageArena.doDisappear()")
    }

    /**
     * The check throws IllegalStateException on a second call. Sound and the debug-flag listeners
     * are released before super.doDispose, while spineManager is disposed after it.
     */
    override fun doDispose() {
        p("[" + renderer.name + "] === VillageArena.doDispose()")
        check(!isDisposed) { "VillageArena is already disposed" }
        soundManager.dispose()
        val core = DebugFlags
        core.ignoreActors.remove(::onIgnoreActorsChange)
        core.showCoordinatesTooltip.remove(::onShowCoordinatesTooltipChange)
        super.doDispose()
        spineManager.dispose()
        p("[" + renderer.name + "] === ~VillageArena.doDispose()")
    }

    override fun onInfoChanged(delta: LandscapeInfoDelta) {
        navGraphDebug.refresh()
    }

    /**
     * Creates the spine manager before anything can load skeletons and registers the debug-flag
     * listeners that doDispose removes. It then adds the scenery parts, with ExtraVillagePart
     * included only when extraPartEnabled was set before init.
     */
    override fun doInit() {
        soundManager.setPaused(isPaused)
        spineManager = RsSpineManager(renderer)
        val core = DebugFlags
        core.ignoreActors.add(::onIgnoreActorsChange)
        core.showCoordinatesTooltip.add(::onShowCoordinatesTooltipChange)
        setHasActors(true)
        addPart(doorScene)
        addPart(tree)
        addPart(decor)
        addPart(well)
        addPart(snowmanPart)
        addPart(stork)
        addPart(butterflies)
        addPart(dragonflies)
        addPart(bugs)
        addPart(birds)
        addPart(flockSpawner)
        addPart(mouse)
        addPart(giftRegistry)
        if (extraPartEnabled) {
            addPart(ExtraVillagePart())
        }
    }

    /**
     * Only the sound follows the play state here; the pause is the inverse of playing.
     */
    override fun setPlaying(playing: Boolean) {
        soundManager.setPaused(!playing)
    }

    /** An action or command picked by the user goes to the scene commands. */
    override fun onCommand(command: String, argument: String?): Boolean = commands.onCommand(argument, command)

    /**
     * Splits a namespaced name on "/". For example, "village/dog" gives ns "village" and s "dog",
     * while a plain "dog" keeps ns null. A name with two or more slashes fails the check with
     * IllegalStateException. An inactive arena or a null name always answers false.
     */
    override fun isActivityAllowed(s: String?): Boolean {
        if (!isActive) return false
        if (s == null) return false
        var ns: String? = null
        var s = s
        if (s.contains("/")) {
            val parts = s.split("/")
            check(parts.size == 2)
            ns = parts[0]
            s = parts[1]
        }
        return commands.isActivityAllowed(ns, s)
    }

    /**
     * Order matters here: the actors must be constructed by addActors before loadActors and
     * launchActors read the lateinit fields. The context listener added here is the one doDetach
     * removes.
     */
    override fun doAfterAttach() {
        p("[" + renderer.name + "] === VillageArena.doAfterAttach()")
        ActorContainerSupport.setup(container)
        villageMap.attach(getLandscape())
        navGraphDebug.refresh()
        hostLandscape.getContext().onChange.add(::onLandscapeContextChange)
        benchOffsets = ActorOffsetController(landscapeView)
        addActors()
        loadActors()
        launchActors()
        updateContainerHitRect()
        if (MpLogger.rd) {
            debugCheck()
        }
        p("[" + renderer.name + "] === ~VillageArena.doAfterAttach()")
    }

    /**
     * pauseTime is NaN when there was no pause, so nothing is reset. Otherwise, a pause of 360000
     * ms is over the 300000 ms timeout, which closes an open door, stops every actor and launches
     * them again. A pause of 60000 ms leaves them as they were.
     */
    override fun doAppear() {
        p("VillageArena.doAppear()")
        val t = TimeUtil.isNaN(hostLandscape.pauseTime)
        if (!t && RsSystem.currentTimeMs() - hostLandscape.pauseTime > IDLE_TIMEOUT) {
            if (doorScene.isDoorOpen) doorScene.resetToIdle()
            resetActors()
            launchActors()
        }
    }

    fun getLandscape(): VillageLandscape = hostLandscape as VillageLandscape

    /**
     * The village's actors load with the landscape (the shots' tasks and the actors they leave
     * out), so that the daily life, which starts scripts on the ufo, the second cat and others
     * directly, finds them loaded.
     */
    private fun loadActors() {
        // Combines the shared tasks from createTasks with load tasks for the five actors it leaves
        // out, then starts the composite without waiting on it here.
        val tasks = CompositeTask()
        tasks.addOrNot(createTasks())
        for (actor in arrayOf(pig, dragon, santa, moroz, secondCat)) tasks.addOrNot(actor.createLoadTask())
        tasks.start()
    }

    /**
     * Collects the load tasks for the stork preload, the rooster and most actors, passing each one
     * through addOrNot.
     */
    fun createTasks(): Task {
        val tasks = CompositeTask()
        tasks.addOrNot(stork.createPreloadTask())
        tasks.addOrNot(grandpa.createLoadTask())
        tasks.addOrNot(grandma.createLoadTask())
        tasks.addOrNot(chickenFlock.getRoosterTask())
        tasks.addOrNot(cat.createLoadTask())
        tasks.addOrNot(dog.createLoadTask())
        tasks.addOrNot(cow.createLoadTask())
        tasks.addOrNot(horse.createLoadTask())
        tasks.addOrNot(ufo.createLoadTask())
        tasks.addOrNot(yaga.createLoadTask())
        tasks.addOrNot(witch.createLoadTask())
        tasks.addOrNot(tractor.createLoadTask())

        // A temporary butterfly exists only to load its assets; its load callback disposes it, so
        // it never joins the scene.
        val butterfly =  Butterfly(butterflies, Butterfly.Kind.BUTTERFLY)
        tasks.addOrNot(butterfly.createLoadTask {
            butterfly.dispose()
        })

        return tasks
    }


    /**
     * Shows the pointer's landscape grid coordinates on hover or drag. The point is made local to
     * the container and unprojected, then rounded to whole numbers, for example "120, 45". The
     * tooltip is placed in the nest's coordinates, centred horizontally and sitting just above the
     * pointer. Every motion event is marked consumed, including ones that show nothing.
     */
    fun onContainerMotion(e: RsMotionEvent) {
        if (e.isHover || e.isMove && e.isPointerDown) {
            val globalPoint = Vector2()
            val parent = hostLandscape.nest
            parent.globalToLocal(Vector2(e.x, e.y), globalPoint)
            val local = Vector2()
            container.globalToLocal(Vector2(e.x, e.y), local)
            val gridPoint = hostLandscape.projector.unproject(local)
            val tooltip = tooltip
            tooltip.setText(RsSystem.format(gridPoint.toArray()[0], "%.0f") + ", " + RsSystem.format(gridPoint.toArray()[1], "%.0f"))
            if (tooltip.parent == null) {
                parent.addChild(tooltip)
            }
            tooltip.validate()
            tooltip.setX(globalPoint.toArray()[0] - tooltip.getWidth() / 2)
            tooltip.setY(globalPoint.toArray()[1] - tooltip.getHeight())
            tooltip.show()
        }
        e.consumed = true
    }

    /**
     * Work is posted to the landscape thread. Turning the flag on rebuilds the actors without
     * launching them, so they stay idle; turning it off launches the existing ones.
     */
    fun onIgnoreActorsChange(ignoreActors: Boolean) {
        hostLandscape.threadController.post {
            if (ignoreActors) {
                disposeActors()
                addActors()
            }
            else {
                launchActors()
            }
        }
    }

    fun onShowCoordinatesTooltipChange(showCoordinatesTooltip: Boolean) {
        hostLandscape.threadController.post { updateContainerHitRect() }
    }

    /**
     * Shows or hides a trace of the actor.
     */
    fun toggleActorTrace(actor: SpineActor, on: Boolean) {
        if ((actor.effect != null) == on) {
            return
        }
        if (on) {
            val trace =  Trace(hostLandscape.projector, container)
            // green trace color
            val scale = 255f
            // With red 0, green 255 and blue 51 (0.2 of 255), the packed colour is 0x00FF33.
            val red = min((0f * scale).toInt(), 255)
            val green = min((scale * 1f).toInt(), 255)
            trace.setColor(min((scale * 0.2f).toInt(), 255) or (red shl 16 or (green shl 8)))
            trace.setAlpha(1f)
            trace.setLineWidth(2f)
            trace.setName(actor.getName() + "_trace")
            container.addChild(trace)
            actor.effect = trace
        } else {
            val trace = checkNotNull(actor.effect)
            container.removeChild(trace)
            trace.dispose()
            actor.effect = null
        }
    }

    fun getSound(path: String): Sound = soundManager.getSound(path)
    /**
     * Prefixes the path, so "dog/bark" is looked up as "village/dog/bark".
     */
    fun getVillageSound(path: String): Sound = soundManager.getSound("village/" + path)
}
