/*
 * Stages a photo session in which grandpa plays flash shots while grandma plays poses, until a
 * random round count is reached. setUp picks a facing side and a weighted location, and
 * assignAnimations rolls the pause, shot and pose names for each round. The two scene updates take
 * turns through the parity of the shared tick. GrandpaPhotoTask and GrandmaPhotoTask place the
 * pair facing each other, and each decides whether to stay or walk home and exit based on whether
 * both still hold the photo activity. PhotoFlashCommand tints both characters while a shot's flash
 * events are on.
 */
package yo.nativeland.village.interactions

import kotlin.random.Random
import rs.core.DirectionUtil
import rs.core.random.RandomUtil
import rs.core.random.WeightedRandom
import rs.core.util.NamesUtil
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.BarrierCommand
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand
import yo.nativeland.village.GoHouseObstacle
import yo.nativeland.village.commands.ExitCommand
import yo.nativeland.village.grandma.Grandma
import yo.nativeland.village.grandma.GrandmaBase
import yo.nativeland.village.grandpa.Grandpa
import yo.nativeland.village.grandpa.GrandpaBaseScene
import yo.nativeland.village.human.GoTargetHumanCommand
import yo.nativeland.village.map.VillageLevel

class PhotoInteraction(
        val grandpa: Grandpa,
        val grandma: Grandma) : BaseInteraction(grandpa, grandma) {

    val folder = "photo"

    override fun getKey() = folder

    override fun setUp() = pickPoseVariant()

    override fun GrandpaPart(): ArenaObstacle = GrandpaPhotoTask()

    override fun GrandmaPart(): ArenaObstacle = GrandmaPhotoTask()

    /**
     * Either 1 or 2; it is used directly as grandpa's direction and, through DirectionUtil, sets
     * grandma's side and facing.
     */
    var poseVariant = 2
        private set

    /**
     * Limits the fatality animation to at most one round per session.
     */
    private var fatalityChosen = false
    private var location = VillageLevel.Spot.ABOVE_ROAD
    /**
     * The round at which the session ends, drawn once from 10 to 19.
     */
    private val shootThreshold = Random.nextInt(10, 20)
    private var pauseChosen = false
    /**
     * These names are set only in assignAnimations, which must run before a scene reads them.
     * animNamePause is read only when pauseChosen is true, and that flag is set true only together
     * with it.
     */
    private lateinit var animNamePause: String
    private lateinit var animNameShoot: String
    private lateinit var animNamePose: String

    fun pickPoseVariant() {
        poseVariant = (if (Random.nextBoolean()) 1 else 2)
        val options = arrayOf<Pair<Float, VillageLevel.Spot>>(0.5f to VillageLevel.Spot.ABOVE_ROAD, 0.4f to VillageLevel.Spot.TREE)
        location = WeightedRandom(options).pick()
    }

    /**
     * Resets the flash tint that PhotoFlashCommand may leave on both characters.
     */
    override fun clearScales() {
        grandpa.tint = Float.NaN
        grandma.tint = Float.NaN
    }

    /**
     * Grandpa's turn: the first round plays the start animation, rounds from shootThreshold on
     * wrap up, and any other round plays the optional shared pause and then a flash shot.
     */
    override fun updateFirstScene(s: ScriptArenaActor) {
        require(s is GrandpaBaseScene)

        // grandpa acts on odd ticks, grandma on even ones
        if (tick % 2 == 0) return
        tick++

        if (activityTick == 0) {
            // first run
            s.addCommand(BarrierCommand())
            s.playAnim("photo/start")
            return
        }

        if (activityTick >= shootThreshold) {
            s.addCommand(BarrierCommand())
            s.enqueueCallback { finishPlaying(s) }
            return
        }

        if (pauseChosen) {
            s.addCommand(BarrierCommand())
            s.playAnim(animNamePause)
        }
        s.addCommand(BarrierCommand())
        s.addCommand(PhotoFlashCommand(animNameShoot))
    }

    override fun updateSecondScene(s: ScriptArenaActor) {
        require(s is GrandmaBase)

        if (tick % 2 != 0) return
        tick++

        if (activityTick == 0) {
            // first run
            s.addCommand(BarrierCommand())
            return
        }

        // Grandma ends with a happy dance and then finishes her activity.
        if (activityTick >= shootThreshold) {
            s.addCommand(BarrierCommand())
            s.playAnim("dance/happy/start")
            s.playAnim("dance/happy/default")
            s.playAnim("dance/happy/end")
            s.enqueueCallback { finishPhoto(s) }
            return
        }

        // Both scenes use the same pause name, so the pair pauses together.
        if (pauseChosen) {
            s.addCommand(BarrierCommand())
            s.playAnim(animNamePause)
        }
        s.addCommand(BarrierCommand())
        s.playAnim(animNamePose)
    }

    override fun assignAnimations() {
        // Pauses can start only from activityTick 2, with a 50% chance each round.
        val pauseEnabled = activityTick > 1 && Random.nextFloat() < 0.5f
        pauseChosen = pauseEnabled
        val pauseIndex = if (pauseEnabled) {
            Random.nextInt(pauseAnimNames.size).also { animNamePause = pauseAnimNames[it] }
        } else {
            -1
        }

        animNameShoot = RandomUtil.pickOne(poseAnimNames)
        animNamePose = RandomUtil.pickOne(poseAnimNames)

        // Index 3 is the last of the four pause names; after it, grandma's pose is forced to index
        // 3 or 4 of the six pose names.
        if (pauseIndex == 3) {
            val occupiedPose = if (Random.nextBoolean()) 3 else 4
            animNamePose = poseAnimNames[occupiedPose]
        }

        // Rolled at 10% each round until it first hits, and then it overrides both the shot and
        // the pose.
        if (!fatalityChosen && Random.nextFloat() < 0.1f) {
            // fatality!
            fatalityChosen = true
            animNameShoot = "photo/fatality"
            animNamePose = "photo/fatality"
        }
    }

    private fun finishPhoto(s: ScriptArenaActor) {
        s.arenaActor.finishActivity()
        s.extractAI()
    }

    /**
     * Grandpa's wrap-up: the end animation and a sweat mini scene from the one-entry list, then
     * the activity is finished and the AI released.
     */
    private fun finishPlaying(s: ScriptArenaActor) {
        s.playAnim("photo/end")
        s.playAnim(RandomUtil.pickOne(sweatAnimNames))
        s.arenaActor.finishActivity()
        s.extractAI()
    }

    /**
     * Raises depth by 51 at the tree spot; the road spot and any other spot keep 0.
     */
    private val layerOffset: Int
        get() {
            return when (location) {
                VillageLevel.Spot.ABOVE_ROAD -> 0
                VillageLevel.Spot.TREE -> 51
                else -> 0
            }
        }


    /**
     * Grandma stands 200 units out on the x side given by poseVariant's sign and turns the inverse
     * way, so she faces grandpa.
     */
    inner class GrandmaPhotoTask() : ArenaObstacle() {
        init {
            direction = DirectionUtil.invert(poseVariant)
            zOffset = layerOffset
            x = DirectionUtil.getSignX(poseVariant) * 200f
            setNull(true)
        }

        override fun createScript(): ScriptRunnable {
            return object : GrandmaBase("grandma-photo") {
                override fun canPlayExtra(baseAnim: String): Boolean {
                    return false
                }

                override fun doStart() {
                    // While both hold the photo activity, grandma stays and idles only once
                    // grandpa is headed to it. Otherwise, she walks to a house target and exits.
                    val bothPending = human.isActivityPending(folder) &&
                            this@PhotoInteraction.grandpa.isActivityPending(folder)
                    if (bothPending) {
                        // both are on the photo activity, wait for grandpa to pose
                        if (this@PhotoInteraction.grandpa.goingActivity == folder) {
                            playAnim("idle/0")
                        }
                        return
                    }
                    val target = GoHouseObstacle().apply { setNull(true) }
                    val targetMove = GoTargetHumanCommand(target)
                    startCommand(targetMove)
                    addCommand(ExitCommand())
                }

                override fun doInit() {
                    human.beginActivity()
                }
            }
        }
    }


    inner class GrandpaPhotoTask() : ArenaObstacle() {

        init {
            zOffset = layerOffset
            direction = poseVariant
            setNull(true)
        }

        override fun createScript(): ScriptRunnable {
            return object : GrandpaBaseScene("grandpa-photo") {
                override fun canPlayExtra(baseAnim: String): Boolean {
                    return false
                }

                override fun doStart() {
                    val bothPending = human.isActivityPending(folder) &&
                            grandma.isActivityPending(folder)
                    // If grandma is already headed to the photo, grandpa scratches his head and
                    // waits; otherwise, a queued callback sets this interaction on his scene.
                    if (bothPending) {
                        if (grandma.goingActivity == folder) {
                            playAnim("mini_scene/scratch_head")
                            return
                        }
                        enqueueCallback { setInteraction(this@PhotoInteraction) }
                        return
                    }
                    val target = GoHouseObstacle().apply { setNull(true) }
                    val targetMove = GoTargetHumanCommand(target)
                    startCommand(targetMove)
                    addCommand(ExitCommand())
                }

                override fun doInit() {
                    grandpa.beginActivity()
                }
            }
        }
    }

    /**
     * Plays the shot animation and tints both characters between its flash_on and flash_off
     * events.
     */
    inner class PhotoFlashCommand(private val animName: String) : PlayBlendedCommand(animName) {
        private var flashOn = false

        init {
            onAnimEvent = { name: String ->
                if (name == "flash_on") setFlash(true)
                if (name == "flash_off") setFlash(false)
            }
        }

        private fun setFlash(y: Boolean) {
            // Ignores repeated events, so a second flash_on does not retint.
            if (flashOn == y) return
            flashOn = y
            // A value of 1 lights both characters; NaN clears the tint, the same value clearScales
            // uses.
            val lightUpColor = if (y) 1f else Float.NaN
            grandpa.tint = lightUpColor
            grandma.tint = grandpa.tint
        }
    }

    companion object {

        /**
         * Six pose names and four pause names; assignAnimations indexes them as 0-based arrays.
         */
        private val poseAnimNames = NamesUtil.numbered("photo/pose_", 6, 1)

        private val pauseAnimNames = NamesUtil.numbered("photo/pause_", 4, 1)

        private val sweatAnimNames = arrayOf("mini_scene/sweat")

    }


}
