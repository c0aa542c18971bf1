/*
 * Runs a sunbathing scene for the grandpa character. It is eligible only in warm, dry, sunny
 * weather, changes his outfit on activation and plays a start animation on init. After that, each
 * onThink queues one blended animation chosen at random. The current track-0 animation tells
 * whether he is lying on his stomach, and that decides which set of animations the pick comes
 * from. Once more than 120 seconds have passed, it turns him back if needed, plays the end
 * animation and stops. A lazily built obstacle picks the random start spot and is returned as the
 * scene owner.
 */
package yo.nativeland.village.grandpa

import kotlin.random.Random
import rs.core.random.RandomUtil
import rs.core.random.WeightedRandom
import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.AnimationProvider
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand
import yo.lib.mp.gl.landscape.arena.command.PlayCommand

class GrandpaSunbathe : GrandpaBaseScene("grandpa_sunbathe"), AnimationProvider.Listener {
    private var finished = false
    private val speedScale = 0.75f
    private val animations = arrayOf(
        "sunbathe/start",
        "sunbathe/end",
        "sunbathe/idle",
        "sunbathe/idle2",
        "sunbathe/idle_stomach",
        "sunbathe/rotation",
        "sunbathe/rotation2"
    )
    private val startPosition: SunbatheStartPosition by lazy { SunbatheStartPosition() }

    override fun isReady(): Boolean {
        // All four must hold: no rain, temperature at least 16, sun elevation above 15, and a sky
        // that is not overcast.
        return !weather.isRaining && weather.temperature >= 16 && moment.getSun().position.elevation > 15 && !weather.sky.isOvercast()
    }

    override fun getOwner(): ArenaObstacle = startPosition

    /**
     * These three animations are never blocked as base animations here; every other name defers to
     * the base class.
     */
    override fun isBaseAnimBlocked(baseAnim: String) = when (baseAnim) {
        "sunbathe/idle_stomach", "sunbathe/rotation", "sunbathe/rotation2" -> false
        else -> super.isBaseAnimBlocked(baseAnim)
    }

    override fun onActivate() {
        grandpa.setOutfit(grandpa.nakedFlowersAnimation)
    }

    override fun onThink() {
        // A track-0 animation of "rotation" counts as lying on the stomach, so the next pick comes
        // from the stomach branch.
        val lyingOnStomach = listOf("sunbathe/idle_stomach", "sunbathe/rotation").contains(arenaActor.animNames[0])
        if (finished || elapsedSeconds > 120) {
            if (lyingOnStomach) {
                // When he is on his stomach, rotation2 is queued ahead of the end animation so he
                // turns back first.
                addCommand(PlayBlendedCommand("sunbathe/rotation2"))
            }
            addCommand(PlayBlendedCommand("sunbathe/end"))
            enqueueStop()
            return
        }
        if (lyingOnStomach) {
            // Weights 3:1 give idle_stomach 75% of the time and rotation2 25%.
            val pair = WeightedRandom(3f to 0, 1f to 1).pick()
            if (pair == 0) {
                addCommand(PlayBlendedCommand("sunbathe/idle_stomach"))
            } else {
                addCommand(PlayBlendedCommand("sunbathe/rotation2"))
            }
        } else {
            // Weights 2:2:1 give idle and idle2 40% each and rotation 20%.
            val pair = RandomUtil.weightedChoice(2f to "sunbathe/idle", 2f to "sunbathe/idle2", 1f to "sunbathe/rotation")
            addCommand(PlayBlendedCommand(pair))
        }
    }

    fun handleArenaEvent(event: AnimationProvider.Event) {
    }

    override fun onEvent(event: AnimationProvider.Event) {
        handleArenaEvent(event)
    }

    override fun getAnimationSpeed(i: Int, name: String): Float {
        // Every sunbathe animation in the list plays at 0.75 speed; any other name uses the base
        // speed.
        return if (animations.any { it == name }) {
            speedScale
        } else super.getAnimationSpeed(i, name)
    }

    override val defaultScale: Float
        get() = super.defaultScale * 2

    override fun onFinish() {
        // Unregisters this scene as an animation listener.
        animationProvider.remove(this)
    }

    override fun onInit() {
        // Facing is randomly 1 or 2.
        direction2 = if (Random.nextBoolean()) 1 else 2
        addCommand(PlayCommand("sunbathe/start"))
    }

    override fun getRotationTrack(walkAnim: String, isTurn: Boolean): String? {
        // Only the turning variant of "sunbathe/end" gets a rotation track ("rotation/0"); the
        // non-turn variant gets none.
        return when (walkAnim) {
            "sunbathe/end" -> if (isTurn) "rotation/0" else null
            else -> super.getRotationTrack(walkAnim, isTurn)
        }
    }

    private inner class SunbatheStartPosition : SceneObstacle({ navigation }) {
        init {
            direction2 = if (Random.nextBoolean()) 1 else 2
            val k = Random.nextFloat()
            // startAlpha lies in [0.4, 0.6): for example, k = 0.5 gives 0.5. Each case scales a
            // span by it. With the fixed 150-unit span of the third case, the x offset falls
            // between 60 and 90.
            val startAlpha: Float = k * 0.2f + 0.4f
            val position: Vector2
            when (Random.nextInt(3)) {
                0 -> {
                    nodeIndex = 0
                    // The position is node 52 minus node 0, scaled, and the node index is 0.
                    position = navigation.getNode(52).toVector().minus(navigation.getNode(nodeIndex).toVector()).times(startAlpha)
                }
                1 -> {
                    nodeIndex = 52
                    position = navigation.getNode(50).toVector().minus(navigation.getNode(52).toVector()).times(startAlpha)
                }
                else -> {
                    nodeIndex = 46
                    position = Vector2(startAlpha * 150, 0f)
                }
            }
            setPosition(position)
        }

        override fun getScript2(): ScriptRunnable {
            // Hands the enclosing sunbathe scene back as this obstacle's script.
            return this@GrandpaSunbathe
        }
    }

    companion object
}
