/*
 * Runs a knitting scene on the bench in which grandma knits and the cat joins her. Each round,
 * assignAnimations picks a KnittingMode, and then updateFirstScene queues grandma's animations and
 * updateSecondScene queues the cat's for that same mode, both bumping the shared tick. CatKnitTask
 * places the cat beside grandma's bench offset, sits it down and starts its activity. Its script
 * keeps the cat idling while both characters hold the activity and walks it off otherwise. Once
 * activityTick passes maxTicks, the mode becomes FINISH and both scenes release control with
 * extractAI.
 */
package yo.nativeland.village.interactions

import kotlin.random.Random
import rs.core.DirectionUtil
import rs.core.random.RandomUtil
import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.BarrierCommand
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.Villager
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.animal.LevelAnimalTarget
import yo.nativeland.village.cat.Cat
import yo.nativeland.village.cat.CatScript
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.controllers.ActorOffsetController
import yo.nativeland.village.grandma.Grandma
import yo.nativeland.village.grandma.GrandmaBase
import yo.nativeland.village.map.VillageLevel

class KnittingInteraction(private val grandma: Grandma, cat: Cat) : BaseInteraction(grandma, cat) {

    /**
     * Rounds keep running while activityTick is at most 10; from 11 on, assignAnimations sets
     * FINISH.
     */
    private val maxTicks = 10

    enum class KnittingMode {
        LOOP, FINISH, PLAY_HARD, PLAY_EASY, PLAY_TANGLED
    }

    val animFolder = "activity_knit"

    override fun getKey() = animFolder

    override fun CatPart(): ArenaObstacle = CatKnitTask()

    /** The cat's part under the name the cat's wander script reads it by. */
    fun KnitTarget(): ArenaObstacle = CatPart()

    /**
     * Written only by assignAnimations and read by both scene updates and the cat's script, so
     * both actors follow the same choice each round.
     */
    var mode: KnittingMode = KnittingMode.LOOP
        private set

    // each actor plays the animation folder named after its partner
    private fun resolvePrefix(actor: SpineActor) =
            mapOf("grandma" to "cat/knitting", "cat" to "grandma/knitting").getValue(actor.requireName())

    /**
     * Queues a barrier and then grandma's part for the current mode. LOOP plays the fixed bench
     * knitting loop, while the play modes take their animations from the partner-named prefix.
     */
    override fun updateFirstScene(s: ScriptArenaActor) {
        require(s is GrandmaBase)
        val prefix = resolvePrefix(s.arenaActor)

        tick++
        s.addCommand(BarrierCommand())
        when (mode) {
            KnittingMode.FINISH -> {
                s.extractAI()
            }
            KnittingMode.LOOP -> {
                s.playAnim("bench/knitting/default")
            }
            KnittingMode.PLAY_EASY -> {
                s.playNextAnim("${prefix}/play_easy")
            }
            KnittingMode.PLAY_HARD -> {
                s.playNextAnim("${prefix}/clew_playing")
            }
            KnittingMode.PLAY_TANGLED -> {
                s.playNextAnim("${prefix}/tangled_start")
                for (a in (0 until tangledLoops)) {
                    s.playNextAnim("${prefix}/tangled_loop")
                }
                s.addCommand(BarrierCommand())
                s.playNextAnim("${prefix}/tangled_end")
                // After the tangle ends, grandma replays the bench start and knitting start; the
                // cat's version of this mode has no such step.
                s.playNextAnim("bench/start")
                s.playNextAnim("bench/knitting/start")
            }
        }
    }

    /**
     * Mirrors updateFirstScene for the cat, except that the cat's LOOP animation is also taken
     * from the prefix folder.
     */
    override fun updateSecondScene(s: ScriptArenaActor) {
        require(s is CatScript)
        val prefix = resolvePrefix(s.arenaActor)

        tick++
        s.addCommand(BarrierCommand())
        when (mode) {
            KnittingMode.FINISH -> {
                s.extractAI()
            }
            KnittingMode.LOOP -> {
                s.playAnim("${prefix}/default")
            }
            KnittingMode.PLAY_EASY -> {
                s.playNextAnim("${prefix}/play_easy")
            }
            KnittingMode.PLAY_HARD -> {
                s.playNextAnim("${prefix}/clew_playing")
            }
            KnittingMode.PLAY_TANGLED -> {
                s.playNextAnim("${prefix}/tangled_start")
                for (a in (0 until tangledLoops)) {
                    s.playNextAnim("${prefix}/tangled_loop")
                }
                s.addCommand(BarrierCommand())
                s.playNextAnim("${prefix}/tangled_end")
            }
        }
    }


    /**
     * Number of tangled_loop repeats in PLAY_TANGLED; at 1, the loop plays once between the start
     * and end animations.
     */
    private var tangledLoops = 1

    /**
     * Rolls the mode for the next round. Tangling is tried first at 10%, so a 0.3 roll on the
     * remaining 90% gives PLAY_HARD or PLAY_EASY about 27% of the time, and LOOP stays about 63%.
     */
    override fun assignAnimations() {
        if (activityTick > maxTicks) {
            mode = KnittingMode.FINISH
            return
        }

        mode = KnittingMode.LOOP

        if (Random.nextFloat() < 0.1f) {
            mode = KnittingMode.PLAY_TANGLED
            return
        }

        if (Random.nextFloat() < 0.3f) {
            mode = RandomUtil.pickOne(arrayOf(KnittingMode.PLAY_HARD, KnittingMode.PLAY_EASY))
        }

    }

    /**
     * The cat's stand on the bench spot: x is grandma's entry in the offset table shifted by
     * catOffset's -110, and y is 0 + 65 = 65, facing exactly in direction 2.
     */
    inner class CatKnitTask : LevelAnimalTarget(VillageLevel.Spot.BENCH) {
        init {
            zOffset = 34
            x = ActorOffsetController.offsets.getValue(Villager.GRANDMA) + catOffset.coords[0]
            y = catOffset.coords[1] + 65f
            direction = 2
            setNull(true)
            forceExactDirection = true
        }

        override fun createScript(): CatScript {
            return object : CatScript("CatKnit") {
                override fun doStart() {
                    val prefix = resolvePrefix(cat)

                    // FINISH counts as not pending, so the cat walks off instead of idling.
                    val bothPending = this@KnittingInteraction.grandma.isActivityPending(animFolder) &&
                            cat.isActivityPending(animFolder) &&
                            mode != KnittingMode.FINISH
                    // While both hold the knitting activity and the mode is not FINISH, the cat
                    // stays. If grandma has already started the activity, nothing more happens;
                    // otherwise the cat swaps to an idle script looping the default animation. The
                    // check throws unless the cat is already in the activity.
                    if (bothPending) {
                        check(cat.activity == animFolder)
                        if (this@KnittingInteraction.grandma.activity == animFolder) return
                        replaceWith(object : CatScript("CatKnitIdle") {
                            override fun doStart() {
                                playAnim("${prefix}/default")
                            }
                        })
                        return
                    }
                    // Otherwise the cat walks 100 units in the direction it faces, at the bench
                    // level's base height, and the script completes.
                    addCommand(CommandGo(Vector2(cat.worldX + DirectionUtil.getSignX(cat.direction) * 100f,
                            this@KnittingInteraction.world.getVillageMap().levelOf(VillageLevel.Spot.BENCH).baseY)))
                    complete()
                }

                /**
                 * Clears the depth override set in doInit.
                 */
                override fun doFinish() {
                    cat.setPseudoZ(Float.NaN)
                }

                override fun doInit() {
                    // Sets the cat's pseudo depth one less than the spot's y coordinate.
                    cat.setPseudoZ(this@KnittingInteraction.spotMap.requireSpot(this@CatKnitTask.spot).position.coords[1] - 1f)
                    // With flag 1, the sit pose is set at once instead of being played.
                    if (hasFlag(1)) {
                        cat.setPose(AnimalPose.SIT)
                    } else {
                        playPose(AnimalPose.SIT)
                    }
                    // A missing goingActivity throws here, before beginActivity is queued; the
                    // queued call also checks that the cat was not disposed in between.
                    if (cat.goingActivity == null) throw IllegalStateException("cat has no goingActivity")
                    enqueueCallback {
                        check(!cat.isDisposed)
                        cat.beginActivity()
                    }
                }
            }
        }

    }

    companion object {
        /**
         * Places the cat 110 units left of grandma's offset on the bench.
         */
        private val catOffset = Vector2(-110f, 0f)

    }

}
