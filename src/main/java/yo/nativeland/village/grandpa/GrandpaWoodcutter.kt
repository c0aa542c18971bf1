/*
 * Runs a village scene in which grandpa chops wood for a random number of rounds, collects the
 * firewood and then leaves. initScene builds the whole command queue in advance: a start
 * animation, 8 to 14 chop rounds, the finish animation, a CollectCommand, then stand, move, delay,
 * clear, show and exit. The firewood actor is created in onInit and attached to grandpa's hand_1
 * during collection. CollectCommand also sets the actor's pseudoZ, which onDispose resets to NaN.
 * The scene's obstacle is a lazily created static WoodcutterActor whose script is this scene, and
 * its track player is a ChopAnimator that delegates to the base player.
 */
package yo.nativeland.village.grandpa

import kotlin.math.sqrt
import kotlin.random.Random
import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.AnimationProvider
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ArenaTrackPlayer
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions
import yo.nativeland.village.commands.ClearCommand
import yo.nativeland.village.commands.DelayCommand
import yo.nativeland.village.commands.ExitCommand
import yo.nativeland.village.commands.MoveToCommand
import yo.nativeland.village.human.HumanAction

class GrandpaWoodcutter : GrandpaBaseScene("grandpa_woodcutter"), AnimationProvider.Listener{

    /**
     * Created on the first getOwner call rather than at construction.
     */
    private val lazyActor: WoodcutterActor by lazy { createActor() }
    private val animator = ChopAnimator(this)
    override fun getOwner(): ArenaObstacle = lazyActor

    override fun onThink() {
    }

    override fun onInit() {
        super.onInit()
        addFirewood()
    }

    override fun onEvent(event: AnimationProvider.Event) {
    }

    private fun addFirewood() {
        val a1 = ArenaActor(stage)
        a1.isVisible = false
        a1.name = "firewood"
        a1.assetName = "grandpa"
        a1.setSkinName("grandpa")
        a1.setSkinNames(arrayOf("firewood.skel"))
        a1.setIdleAnimation("animation")
        a1.scale = 1f
        a1.loadAsync { _ -> attachFirewood(a1) }
        firewood = a1
    }

    private var firewood: ArenaActor? = null

    /** The third of the chopping that round [i] of [n] falls in: 1, 2 or 3. */
    private fun chopStage(i: Int, n: Int): Int = 1 + 3 * i / n

    private fun attachFirewood(actor: ArenaActor) {
        if (!skin.colorEnabled) {
            skin.container.addChild(actor)
        }
    }

    override fun onDispose() {
        arena.removeListener(this)
        firewood?.let { if (grandpa.hasAttachedActor(it)) grandpa.detachActor(it) }
        actor.pseudoZ = Float.NaN
    }

    override fun initScene() {
        addCommand(PlayBlendedCommand("woodcutter/choop_wood_start"))
        // Random.nextInt excludes its upper bound, so there are between 8 and 14 rounds.
        val n1 = Random.nextInt(8, 15)
        for (i in 0 until n1) {
            // This draws a value from 0 to 4: 0 and 1 pick one of the two failed swings and 2 to 4
            // a clean chop, so a chop comes up about 3 times in 5.
            val u1 = Random.nextInt(0, 5)
            var s1: PlayBlendedCommand
            when(u1) {
                0 -> {
                    s1 = PlayCommand("woodcutter/choop_wood_fail")
                    s1.setSound(stage.loadSound("chop_fail.ogg"))
                    addCommand(s1)
                }
                1 -> {
                    s1 = PlayCommand("woodcutter/choop_wood_fail_2")
                    s1.setSound(stage.loadSound("chop_fail.ogg"))
                    addCommand(s1)
                }
                else -> {
                    s1 = PlayCommand("woodcutter/choop_wood")
                    s1.setSound(stage.loadSound("chop.ogg"))
                    addCommand(s1)
                    // chopStage uses integer division; with n1 = 9, rounds 0–2 give stage 1, 3–5
                    // stage 2 and 6–8 stage 3. Because && binds tighter than ||, an idle always
                    // follows a stage-1 chop, follows a stage-2 chop a third of the time, and
                    // never follows a stage-3 chop.
                    if ((chopStage(i, n1) == 1) || (chopStage(i, n1) == 2) && (dice.rollFloat() < 0.33f)) {
                        addCommand(PlayCommand("woodcutter/choop_wood_idle"))
                    }
                }
            }
            // The chance of a sweat break falls as the rounds go on: 0.5 at i = 0, and with n1 = 8
            // it is sqrt(0.25) × 0.5 = 0.25 at i = 6.
            val p1 = sqrt(1f - i.toFloat() / n1) * 0.5f
            if (dice.rollFloat() < p1) {
                addCommand(PlayBlendedCommand("woodcutter/choop_sweat"))
            }

        }
        addCommand(PlayBlendedCommand("woodcutter/choop_wood_finish"))
        // Collection comes after the finish animation and before grandpa stands and moves away.
        addCommand(CollectCommand())
        addCommand(HumanAction.StandCommand(2))
        addCommand(MoveToCommand(2))
        addCommand(DelayCommand(2))
        addCommand(ClearCommand())
        addCommand(show())
        addCommand(ExitCommand())
    }

    override fun getRotationTrack(walkAnim: String, idle: Boolean): String? {
        // Both animations use "rotation/0" whether the pose is idle or not.
        if (walkAnim == "woodcutter/choop_wood_finish" || walkAnim == "woodcutter/choop_wood_collect") {
            return "rotation/0"
        }
        return super.getRotationTrack(walkAnim, idle)
    }

    private fun createActor(): WoodcutterActor {
        return WoodcutterActor()
    }

    /**
     * A static obstacle of size 35 on layer 1 with a z offset of -1, whose script is this scene.
     */
    private inner class WoodcutterActor: SceneObstacle({ navigation }) {

        override fun getScript(): ScriptRunnable? = this@GrandpaWoodcutter

        init {
            setSize(35)
            setZOffset(-1.0f)
            setLayer(1)
            setStatic(true)
        }
    }

    override val trackPlayer: ChopAnimator
        get() = animator

    inner class CollectCommand:ArenaCommand() {

        private val collectName = "collect"

        override val name2: String
            get() = collectName

        /**
         * Plays the collect animation once (looping is off) on track 0.
         */
        override fun start() {
            trackPlayer.playAnimation(0, "woodcutter/choop_wood_collect", false)
            // pseudoZ becomes the second component of a random navigation point within 35, plus 1.
            // onDispose resets it to NaN.
            actor.pseudoZ = navigation.randomPoint(35).toVector2().getArray()[1] + 1.0f
        }

        override fun update(delta: Float) {
            // Passes showCollectEffect to waitForTrack for track 0 as its callback, so the
            // firewood is attached from there rather than at start.
            waitForTrack(0, delta, ::showCollectEffect)
        }

        private fun showCollectEffect() {
            // The firewood goes into hand_1 at offset (-10, -91), and onDispose detaches it again.
            firewood?.let { grandpa.attachActor(it, "hand_1", "hand_1", -10f, -91f) }
        }

    }

    companion object {

    }

    /**
     * Serves as the scene's trackPlayer; play only forwards to the base ArenaTrackPlayer.
     */
    inner class ChopAnimator(script: ScriptArenaActor):ArenaTrackPlayer(script) {

        override fun play(i: Int, data: TrackEntryOptions): SpineTrackEntry {
            return super.play(i, data)
        }

    }

}
