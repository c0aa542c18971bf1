package yo.nativeland.village.interactions

import rs.core.DirectionUtil
import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.nativeland.village.VillageArena
import yo.nativeland.village.animal.AnimalScript
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.dog.Dog
import yo.nativeland.village.grandpa.Grandpa
import yo.nativeland.village.grandpa.GrandpaBaseScene
import yo.nativeland.village.map.VillageLevel

/**
 * Grandpa and the dog together: grandpa stops where he is (his part, GrandpaSpot/GrandpaPart), the
 * dog comes to him from [distance] away on his level (its part, DogTarget/DogPart), and they take
 * turns for a number of rounds. The plain form (no key of its own) is grandpa calling the dog over.
 */
open class InteractionDogScript(private val key: String, val grandpa: Grandpa, val dog: Dog) : BaseInteraction(grandpa, dog) {
    constructor(grandpa: Grandpa, dog: Dog) : this("dog_call", grandpa, dog)

    private var distance = 100f
    private var rounds = 1
    private var dogX = 0f
    private var dogDirection = 1
    private var dogLevel = VillageLevel.Spot.ABOVE_ROAD

    val dogActor: Dog
        get() = dog

    fun setDistance(value: Float) {
        distance = value
    }

    fun setRounds(value: Int) {
        rounds = value
    }

    fun getRounds(): Int = rounds

    override fun getKey() = key

    fun getActivity(): String = getKey()

    /**
     * Fixes the meeting: the dog stands [distance] from grandpa on the side of the scene's middle,
     * on the level above the road, facing him.
     */
    open fun prepare() {
        val side = if (grandpa.worldX > 0f) -1 else 1
        dogX = grandpa.worldX + side * distance
        dogDirection = DirectionUtil.fromSign(-side.toFloat())
        dogLevel = VillageLevel.Spot.ABOVE_ROAD
    }

    fun init() = prepare()

    override fun setUp() = prepare()

    /** Starts the interaction before the actors reach their parts. */
    fun begin() = start()

    fun getDogDirection(): Int = dogDirection

    fun getDogLevel(): VillageLevel.Spot = dogLevel

    fun getDogX(): Float = dogX

    /** The dog's mouth before the treat; nothing by default. */
    open fun setupDogMouth() {}

    /** The skin of the treat in grandpa's hand. */
    open fun skinName(): String = getKey()

    /** Puts the treat into grandpa's hand. */
    fun attachSausage(skin: String) {
        grandpa.spineObject.setAttachment("item", skin)
    }

    /** Grandpa's side: he faces the dog's spot while it comes. */
    fun moveDogTo(s: ScriptArenaActor) {
        s.arenaActor.direction = DirectionUtil.fromSign(dogX - grandpa.worldX)
    }

    /** The dog's side: it walks to its spot in front of grandpa. */
    fun startDogWalk(s: ScriptArenaActor) {
        setupDogMouth()
        s.add(CommandGo(Vector2(dogX, dog.worldZ)).also {
            it.withStop = true
            it.facingDirection = dogDirection
        })
    }

    override fun GrandpaPart(): ArenaObstacle = GrandpaSpot()

    fun DogPart(): ArenaObstacle = DogTarget(this)

    /** Grandpa's part: where he stands; his script takes the interaction's turns. */
    inner class GrandpaSpot : ArenaObstacle(grandpa.worldX, grandpa.levelId) {
        override fun createScript(): ScriptRunnable = object : GrandpaBaseScene(getKey()) {
            override fun doStart() {
                super.doStart()
                join(this)
            }
        }
    }

    /**
     * The dog's part: a spot near grandpa. Given its interaction, it stands at the dog's spot and
     * the dog's script takes the interaction's turns; without one it stands where the dog is (the
     * walk to the spot is then startDogWalk's).
     */
    class DogTarget(private val owner: BaseInteraction? = null) : ArenaObstacle() {
        private val dogScene: InteractionDogScript?
            get() = owner as? InteractionDogScript

        /** The dog's spot of the interaction; without one, where the dog already is. */
        override fun resolvePosition(actor: ArenaActor): TargetPosition {
            val scene = dogScene ?: return TargetPosition(actor.direction, actor.worldX)
            return TargetPosition(scene.getDogDirection(), scene.getDogX())
        }

        override fun resolveZ(actor: ArenaActor): Float {
            val scene = dogScene ?: return actor.worldZ
            return (actor.actorState as VillageArena).getVillageMap().levelOf(scene.getDogLevel()).z
        }

        override fun createScript(): ScriptRunnable = object : AnimalScript("dog_interaction") {
            override fun doStart() {
                super.doStart()
                owner?.join(this)
            }
        }
    }
}
