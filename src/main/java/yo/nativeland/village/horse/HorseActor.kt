package yo.nativeland.village.horse

import kotlin.random.Random
import rs.core.DirectionUtil
import rs.core.util.StringUtil
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.nativeland.village.cattle.CattleBase

/**
 * The horse: a grazing animal of the far field and the road. It walks under a [HorseWalkActor],
 * which takes gait commands, a cart ([HorseActorScript]) or a run ([HorseRunScript]).
 */
class HorseActor(arena: ArenaActorState) : CattleBase(arena) {
    init {
        name = "horse"
        setAssetsPath("horse")
        defaultSkinName = "horse"
        skinNames = arrayOf("horse.skel")
        flipState = 2
        strideLength = 60F
        // The horse faces a side from the start (the scenes walk it "ahead").
        direction = DirectionUtil.random()
        grazeController.setEatTracks(HEAD_GRAZE_TRACKS)
        ACTORS["horse"] = this
    }

    /** Whether the cart is hitched (set by [HorseActorScript.attachCart]). */
    var isCartAttached = false

    /** Whether the horse turns on its own toward where it walks. */
    var isAutoTurn = true
        private set

    fun setAutoTurn(value: Boolean) {
        isAutoTurn = value
        directionSet = !value
    }

    /** Puts [track] back: track 0 to the idle animation, any other track cleared. */
    fun resetAnimation(track: Int) {
        if (track == 0) resetAnimations() else spineObject.state.clearTrack(track)
    }

    /** Daily life: once loaded, the horse wanders (see [wander]). */
    fun setupTail() {
        loadAsync { wander(0L) }
    }

    /**
     * The horse walks across its level, grazes a while (20 to 60 s), turns round and walks back,
     * and so on, until a scene gives it another script.
     */
    private fun wander(grazeMs: Long) {
        val walk = HorseWalkActor()
        if (grazeMs > 0L) walk.addWait(grazeMs)
        runScript(walk) {
            if (!walk.isWalkDone || isDisposed) return@runScript
            direction = DirectionUtil.flip(direction)
            wander(Random.nextLong(20_000L, 60_000L))
        }
    }

    /** Loads the horse, then runs [script]; [callback] is told when the script ends. */
    fun <S : ScriptRunnable> runScriptWhenLoaded(script: S, callback: (S) -> Unit) {
        loadAsync { runScript(script, callback) }
    }

    override fun tailTrackNames(): Array<String> = TAIL_TRACKS

    companion object {
        private val TAIL_TRACKS = StringUtil.numberedNames("tracks/tail_", 8, 1)
        private val HEAD_GRAZE_TRACKS = StringUtil.numberedNames("graze/tracks/head/eat_", 4, 1)

        /** The horse's animations that play over a walk on their own track (tail and head moves). */
        val METHODS_EXCEPT_WALKS: Array<String> = TAIL_TRACKS + HEAD_GRAZE_TRACKS

        private val ACTORS = HashMap<String, HorseActor>()

        /** The horse actor named [name] (the companion a walk-through takes along), or null. */
        fun create(name: String): ArenaActor? = ACTORS[name]
    }
}
