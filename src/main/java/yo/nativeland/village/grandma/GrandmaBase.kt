package yo.nativeland.village.grandma

import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.ArenaTrackPlayer
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions
import yo.nativeland.village.grandma.tools.GrandmaAnimations
import yo.nativeland.village.human.HumanAction
import yo.nativeland.village.human.HumanActor
import yo.nativeland.village.VillageArena
import yo.nativeland.village.grandpa.GrandpaBaseScene
import yo.lib.mp.gl.landscape.arena.AnimationProvider
import yo.lib.mp.gl.landscape.arena.ArenaObstacle

/**
 * Base action for scripts run by Grandma.
 */

abstract class GrandmaBase(id: String) : HumanAction(id) {
    private val homeTrackPlayer = HomeTrackPlayer(this)
    override val trackListener: HomeTrackPlayer
        get() = homeTrackPlayer

    /**
     * Throws ClassCastException if the actor is not a Grandma.
     */
    val grandma: Grandma get() = getActor() as Grandma

    /** The human the scene drives (the scenes of the interactions read it so). */
    @get:JvmName("humanValue")
    val human: HumanActor get() = getHuman()

    private var sceneStarted = false

    /** The scene's start hook [initScene] runs once, when the script has been launched. */
    override fun start() {
        super.start()
        if (sceneStarted || !isRunning()) return
        sceneStarted = true
        initScene()
        doInit()
        onEnterScript()
    }

    /** Runs once at start ([doInit] and [onEnterScript] are the same hook under other names). */
    protected open fun initScene() {}
    protected open fun doInit() {}
    protected open fun onEnterScript() {}

    /** Runs whenever the command queue runs dry ([updateScript] is the same hook). */
    override fun onThink() {
        updateScene()
        updateScript()
    }

    protected open fun updateScene() {}
    protected open fun updateScript() {}

    /**
     * True when [baseAnim] plays without a rotation track; the other names are the same filter
     * ([isBaseAnimAllowed] and [canPlayExtra] answer the other way round).
     */
    open fun isBaseAnimBlocked(baseAnim: String): Boolean =
        !isBaseAnimAllowed(baseAnim) || !canPlayExtra(baseAnim) || shouldSkipBaseAnim(baseAnim) || isBlockedAnim(baseAnim)

    open fun isBaseAnimAllowed(baseAnim: String): Boolean = true
    open fun canPlayExtra(baseAnim: String): Boolean = true
    open fun shouldSkipBaseAnim(baseAnim: String): Boolean = false
    open fun isBlockedAnim(baseAnim: String): Boolean = false

    /** Takes part in [interaction]: a BaseInteraction gives the scene its turns from then on. */
    @JvmName("joinInteraction")
    fun setInteraction(interaction: yo.lib.mp.gl.landscape.arena.Interaction?) {
        (interaction as? yo.nativeland.village.interactions.BaseInteraction)?.join(this)
    }

    /** Runs [cmd] first, before what is queued. */
    fun startCommand(cmd: yo.lib.mp.gl.landscape.arena.command.ArenaCommand) = insertCommand(cmd)
    fun startCommand(script: rs.lib.mp.script.ScriptRunnable) {
        if (script is ScriptArenaActor) script.actor = actor
        insertCommand(yo.lib.mp.gl.landscape.arena.command.ScriptCommand(script))
    }

    /** The scene's own actor, grandma (the interactions read her activity and pose by it). */
    val spine: HumanActor get() = grandma

    /** The village the scene plays in. */
    val scene: VillageArena get() = village

    // --- the grandma scenes' hooks and names ---
    /** The arena (the village). */
    val village: VillageArena get() = actorState as VillageArena
    fun landscapeArena(): VillageArena = village

    /** The village landscape the scene plays in. */
    val landscape: yo.nativeland.village.VillageLandscape get() = village.getLandscape()

    /** The season id ("winter", "summer"...); the scenes call it the location name too. */
    fun currentSeason(): String = renderContext.context.moment.getSeasonId()
    val locationName: String get() = currentSeason()

    /** Bad weather restricts the outdoor scenes. */
    val environment: GrandpaBaseScene.SceneEnvironment get() = GrandpaBaseScene.SceneEnvironment(weather.isFine())

    /** Availability: a scene may hold itself back out of its season. */
    open fun isWinter(): Boolean = true
    override val isAvailable: Boolean get() = super.isAvailable && isWinter()

    /** Whether the scene walks to its place with transitions / navigation. */
    open val isTransitionRequired: Boolean get() = true
    open fun isNavigationRequired(baseAnim: String): Boolean = true

    /** The obstacle the scene happens at (the yoga mat, the bench). */
    open fun getObstacle(): ArenaObstacle? = null
    override fun getOwner(): ArenaObstacle? = getObstacle() ?: super.getOwner()

    /** A walk animation of the scene's own in place of [walkAnim]; null keeps grandma's. */
    open fun getWalkAnimationFor(walkAnim: String, z: Boolean): String? = null

    /** Another actor came near (ScriptArenaActor.onApproached). */
    open fun onActorReady(data: ApproachData) {}
    override fun onApproached(data: ApproachData) = onActorReady(data)

    open fun requestFinish() = enqueueStop()
    fun scheduleFinish() = enqueueStop()
    fun humanActor(): HumanActor = grandma
    fun actor(): Grandma = grandma
    fun trackPlayer(): ArenaTrackPlayer = arenaTrackPlayer

    /** The scene's random source. */
    fun random(): kotlin.random.Random = random

    /** The scene's flags. */
    fun flags(): Int = getFlags()

    /** Grandma's look-around, which the bench scene turns off while she sits. */
    fun controller(): HumanActor.LookController = grandma.lookController

    /** The actors grandma watches while she sits (she turns to them when they come near). */
    fun sledList(): MutableList<yo.lib.mp.gl.landscape.arena.ArenaActor> = grandma.watchList

    /** The milk bowl's sprite (loaded once, then reused). */
    fun bowlSprite(): yo.lib.mp.gl.landscape.parts.skeleton.SpineActor = village.milkBowl.loadBowl()

    /** The speed the scene's animations play at. */
    fun speed(): Float = arenaActor.playbackSpeed

    /** Runs [script] as the scene's next step (the scene goes on when it ends). */
    fun addSubScript(script: rs.lib.mp.script.ScriptRunnable) = add(script)

    /** Runs [script] (e.g. a walk to a target) and waits until it ends. */
    fun enqueueWait(script: rs.lib.mp.script.ScriptRunnable) = add(script)

    /** Puts grandma at navigation node [node] at once. */
    fun placeAt(node: Int) = spawn(node)

    /** Readies grandma for a walk (stops what she plays and selects her walk). */
    fun prepareToWalk() = arenaActor.prepareMove()

    /** The pig, who judges the skating on his sled when he is not out already. */
    fun sled(): PigSled = PigSled(village.pig)

    /** The pig as the skating scene calls him: out in the village or not, and a script run once he has loaded. */
    class PigSled(private val pig: yo.nativeland.village.pig.PigActor) {
        fun isSpawned(): Boolean = pig.isSpawned
        fun runScript(script: rs.lib.mp.script.Script) = pig.runScriptLoaded(script)
    }

    /** What the landscape is (its id); empty when no landscape is set up. */
    fun landscapeState(): String = village.getLandscape().info.id

    /** A persistent scene is kept until it ends by itself. */
    var isPersistent = false
        private set

    fun setPersistent(value: Boolean) {
        isPersistent = value
    }

    /**
     * Sets a listener on the home opening track of Grandma.
     */
    inner class HomeTrackPlayer(script: ScriptArenaActor) : ArenaTrackPlayer(script) {
        override fun createTrackEntry(track: Int, data: TrackEntryOptions): SpineTrackEntry? {
            val entry = super.createTrackEntry(track, data)

            // The listener is attached only to track 0 playing the second home-open name, and only
            // when the entry is non-null.
            if (track == 0 && data.getAnimationName() == GrandmaAnimations.HOME_OPEN_GRANDMA_SPINE_NAMES[1]) {
                entry?.setListener { _: SpineAnimationState, eventType: Int, _: SpineTrackEntry, eventName: String ->
                    when (eventType) {
                        2 -> this@GrandmaBase.onDirectionSynced(false)
                        5 -> if (eventName == "flip") {
                            this@GrandmaBase.onDirectionSynced(false)
                        }
                    }
                }
            }
            return entry
        }

    }

    override fun getAnimationSpeed(track: Int, name: String): Float {
        return when (name) {
            "walk/start" -> 0.75f
            else -> super.getAnimationSpeed(track, name)
        }
    }

    override fun getHandCarryTrack(baseAnim: String): String {
        return when (baseAnim) {
            "walk/end_left" -> {
                "tracks/hand/end/hand_carry_left" // left hand
            }
            "walk/end_right" -> {
                "tracks/hand/end/hand_carry_right"
            }
            else -> {
                super.getHandCarryTrack(baseAnim)
            }
        }
    }

    override fun getRotationTrack(walkAnim: String, z: Boolean): String? {
        if (isBaseAnimBlocked(walkAnim)) return null
        return when {
            // Without z, "milk/end" falls through to the base rotation track.
            walkAnim.contains("milk/end") && z -> {
                "rotation/0"
            }
            walkAnim in GrandmaAnimations.HOME_OPEN_GRANDMA_SPINE_NAMES -> {
                // Home-open animations never use the base rotation. Without z they get no rotation
                // track at all.
                if (z) "rotation/0" else null
            }
            else -> {
                super.getRotationTrack(walkAnim, z)
            }
        }
    }

    override fun getTransitionTime(cur: String, next: String): Float {
        // no mixing out of these tracks
        return if (cur == GrandmaAnimations.HOME_OPEN_GRANDMA_SPINE_NAMES[1] ||
                        cur == "tracks/hand/home_out/hand_carry_right" ||
                        cur == "tracks/hand/home_out/hand_carry_left") {
            // A zero mix time makes the switch immediate. Every other track keeps the base time.
            0f
        } else {
            super.getTransitionTime(cur, next)
        }
    }
}
