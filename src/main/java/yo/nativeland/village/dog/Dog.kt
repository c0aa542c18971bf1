package yo.nativeland.village.dog

import rs.core.Range
import rs.core.time.TimeUtil
import rs.core.util.StringArrayUtil
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.arena.ArenaLevel.LevelId
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.walk.WalkSet
import yo.nativeland.village.animal.Animal
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.map.VillageLevel.Spot

/**
 * The dog (the actor; its scripts extend [DogActorBase]). It carries a bone or a sausage now and
 * then ([itemType]), holds props in its mouth ([mouthProp]: the gift's meat, the UFO's bone), keeps
 * its home spot and walk range on the levels and the time of its last visit to a villager.
 */
class Dog(arena: ArenaActorState) : Animal(arena) {

    /** What the dog has: nothing, a bone or a sausage. */
    enum class Type { NONE, BONE, SAUSAGE }

    /** A place the dog visits (x on the [spot] level); DogPlaceScript plays its action there. */
    class Place(val x: Float, val spot: Spot) {
        fun targetSpot(): Spot = spot
    }

    /** A point the dog heads for (ground x, y). */
    class Target(val x: Float, val y: Float)

    /** A point the dog looks at (ground x). */
    class FocusPoint(private val x: Float) {
        fun x(): Float = x
    }

    /** The dog's home (its kennel x on the yard). */
    class Home(private val x: Float) {
        fun getX(): Float = x
    }

    /** The depth band the dog walks in on a level. */
    class Zone(private val z: Float) {
        fun getZ(): Float = z
    }

    /** A walk range the scripts narrow (min/max names over [Range]'s start/end). */
    class WalkRange(min: Float, max: Float) : Range(min, max) {
        fun min(): Float = start
        fun max(): Float = end
        fun setMin(value: Float) {
            start = value
        }

        fun setMax(value: Float) {
            end = value
        }
    }

    /** Setup handed to a dog script (DogTreasureDig); none of its values is read yet. */
    class DogConfig

    private var item = Type.NONE

    /** What the dog carries in its mouth (the same state as [itemType]). */
    var carry: Type
        get() = item
        set(value) {
            item = value
        }

    var targetPosition: Target? = null

    var isHeadAllowed = true
    var isEating = false

    /** The prop held in the mouth, when a script gave one. */
    private var heldObject: ArenaActor? = null

    private val meat = MeatItem(arena)
    private val ufoBone = UfoBoneItem(arena)

    private var interactionTime = 0L
    private var lastSpot: Spot = Spot.BACKYARD

    init {
        name = "dog"
        assetName = "dog"
        skinName = "dog"
        skinNames = arrayOf("dog.skel")
        setIdleAnimation("walk/stay")
        flipState = 2
        setScale(0.32812497f)
        strideLength = 90f
        // A trot, a little brisker than grandma's walk (Animal leaves walkSpeed NaN until set).
        walkSpeed = 100f
        val run = WalkSet()
        run.setAnimation("run")
        run.setSpeed(5f)
        runWalkSet = run
        runSpeed = 350f
    }

    /** The dog's daily life: the main script, once its assets are loaded. */
    fun start() {
        loadAsync {
            val script = DogScript(this)
            script.reappearOnFinish()
            // The life goes on: a life script that ends (the dog walked off) is followed by the
            // next; one cancelled by a scene or a reset is not.
            runScript(script) { if (!isDisposed && !it.isCancelled) start() }
        }
    }

    /** The village's name for the daily life. */
    fun runDogLife() = start()

    /** The dog stands idle (DogIdle) where it is, while a door scene plays. */
    fun startIdle() {
        runScript(DogIdle())
    }

    fun itemType(): Type = item

    fun setItemType(value: Type) {
        item = value
    }

    fun setCarried(value: Type) {
        item = value
    }

    fun setHeldObject(value: ArenaActor?) {
        heldObject = value
    }

    /** The prop in the dog's mouth: the held object, else the UFO's bone in the UFO scene, else the gift's meat. */
    val mouthProp: ArenaActor
        get() = heldObject ?: if (activity == UFO_ACTIVITY || goingActivity == UFO_ACTIVITY) ufoBone else meat

    /** The level spot the dog is on; setting it moves the dog to that level. */
    var spot: Spot
        @JvmName("spotValue") get() = currentLevelId as? Spot ?: lastSpot
        @JvmName("spotValue") set(value) = setLocation(value)

    fun spot(): Spot = spot

    fun setLocation(value: Spot) {
        lastSpot = value
        switchLevel(value)
    }

    /** The framework's directionSet under the dog scripts' name. */
    var isDirectionSet: Boolean
        @JvmName("isDirectionSetValue") get() = directionSet
        @JvmName("assignDirectionSet") set(value) {
            directionSet = value
        }

    /** Whether the dog's script traces its steps in the log (the actor's debug flag). */
    fun isTraceEnabled(): Boolean = isDebug

    fun addActor() = addToArena()

    /** Shows the dog where it is. */
    fun appear() {
        addToArena()
        isVisible = true
    }

    /** The dog comes into view from the edge behind it. */
    fun walkIn() {
        placeAtEdge()
        appear()
    }

    /** The spot the dog is at now (where it last went to): the walks start from there. */
    fun lastLocation(): Spot = spot

    /** The next place to visit; the village registers none, so DogScript fetches its bone above the road instead. */
    fun nextPlace(): Place? = null

    /** Where the dog looks: its home on the yard. */
    fun getFocusPoint(): FocusPoint = FocusPoint(HOME_X)

    fun getHome(): Home = Home(HOME_X)

    fun getZone(): Zone = Zone(worldZ)

    @get:JvmName("groundYValue")
    val groundY: Float
        get() = worldY

    fun walkRange(): WalkRange = WalkRange(findEdgeX(1) + exitMargin, findEdgeX(2) - exitMargin)

    fun lastInteractionTime(): Long = interactionTime

    fun updateInteractionTime(time: Long = TimeUtil.now()) {
        interactionTime = time
    }

    /** Taken by an activity (the arena's busy flag is [ArenaActor.isBusy]). */
    @JvmName("hasDogActivity")
    fun isBusy(): Boolean = hasActivity()

    fun startActivity(activityId: String) {
        goingActivity = activityId
        enterGoingActivity()
    }

    fun playPose(pose: AnimalPose): ArenaCommand = getPoseCommand(pose)

    var pose: AnimalPose
        @JvmName("poseValue") get() = getPose()
        @JvmName("poseValue") set(value) = setPose(value)

    @JvmName("selectWalkType")
    fun setWalkType(value: String) {
        walkType = value
    }

    /** Slots a mouth prop is drawn in (empty when the dog holds nothing). */
    var propSlots: Array<String> = emptyArray()
        private set

    fun setSlotNames(value: Array<String>) {
        propSlots = value
    }

    fun setTrackAnimation(track: Int, name: String) {
        spineObject.state.setAnimation(track, name, true)
    }

    fun emptyTrack(track: Int) {
        spineObject.state.setEmptyAnimation(track, 0f)
    }

    /**
     * ResetDog resets the dog from inside itself, on the level it has just put the dog on, then
     * walks it off: the dog's state is reset, it stays on that level (at its depth), comes in from
     * the edge behind it (so the walk-off crosses the view, wherever the dog was) and that script
     * goes on. Any other reset ends the dog's script too.
     */
    override fun reset() {
        val own = script
        if (own is ResetDog && own.isRunning) {
            // What Animal.reset() does, except ending the script and leaving the level.
            val level = levelId
            resetState()
            isDirectionSet = true
            setPose(AnimalPose.STAND)
            if (levelSet.findLevel(level) != null) switchLevel(level) else currentLevelId = LevelId.none()
            walkIn()
        } else {
            super.reset()
        }
    }

    override fun doDispose() {
        meat.dispose()
        ufoBone.dispose()
    }

    override fun createPoseCommand(pose: AnimalPose): ArenaCommand {
        return DogChangePose(pose)
    }

    companion object {
        const val UFO_ACTIVITY = "dogUfoAbduction"

        /** The kennel x on the yard. */
        const val HOME_X = 250f

        /** Lying idles (LieOnPaws). */
        val idleAnimNames: Array<String> = StringArrayUtil.createNumbered("lie/on_paws/idle_", 5, 1)

        /** Bark sound names (the treasure digs play them; SitBehavior passes them to playAnimation). */
        @get:JvmName("soundNamesValue")
        val soundNames: Array<String> = StringArrayUtil.createNumbered("core/dog-0", 5, 1)

        fun getSoundNames(): Array<String> = soundNames

        /** Bark sounds on "snd" animation events (DogAnimation), by season. */
        val defaultSounds: Array<String> = StringArrayUtil.createNumbered("core/dog-0", 5, 1)
        val winterSounds: Array<String> = arrayOf("core/dog-04", "core/dog-05")

        /** Sounds while the dog tears a gift open. */
        val unwrapSounds: Array<String> = arrayOf("core/dog-01", "core/dog-03")
    }
}
