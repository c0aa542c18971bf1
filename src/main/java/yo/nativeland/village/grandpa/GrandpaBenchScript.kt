package yo.nativeland.village.grandpa

import yo.lib.mp.gl.landscape.arena.AnimationProvider
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions

/**
 * Grandpa on the bench (node 34): he walks there (flag 1: he is put there at once), sits down,
 * then idles with what the variant gives him: 0 nothing, 1 the guitar, 2 the balalaika, 3 a book.
 * Each idle round posts his "interaction_request", and he answers yes to grandma's bench requests
 * while he is free, so her bench script may start one with him (sleep on his shoulder, the dog).
 * After [benchLimit] seconds he gets up and the scene ends.
 */
open class GrandpaBenchScript(private val variant: Int) : GrandpaBaseScene("grandpa_bench"), AnimationProvider.Listener {
    companion object {
        private const val BENCH_NODE = 34

        /** Seconds on the bench. */
        private const val benchLimit = 120f

        /** The idle of each variant (0 bench, 1 guitar, 2 balalaika, 3 book). */
        private val idleAnimations = arrayOf("bench/idle", "bench/guitar", "bench/balalayka", "bench/book")

        /** Grandpa's part of the Mona Lisa painting, one per stage. */
        val monalisaMainAnims = arrayOf(
            "artist/monalisa/sketch",
            "artist/monalisa/paint_face",
            "artist/monalisa/paint_hands",
            "artist/monalisa/paint_dress",
            "artist/monalisa/paint_background",
            "artist/monalisa/paint_smile",
        )

        /** What grandpa does between the stages (looking at the model, at the picture...). */
        val monalisaExtraAnims = arrayOf(
            "artist/monalisa/look",
            "artist/monalisa/look2",
            "artist/monalisa/scratch_head",
            "artist/monalisa/step_back",
            "artist/monalisa/look",
            "artist/monalisa/look2",
            "artist/monalisa/admire",
        )
    }

    private var leaving = false

    /** The bench node; the artist stands at his easel instead. */
    protected open val seatNode: Int
        get() = BENCH_NODE

    protected open val startAnimation: String
        get() = "bench/start"

    protected open val leaveAnimation: String
        get() = "bench/end"

    protected open val idleAnimation: String
        get() = idleAnimations[variant.coerceIn(0, idleAnimations.size - 1)]

    /** What the village reads while he sits on the bench: "grandpa_bench", and "music_play" while he plays. */
    protected open val benchActivities: List<String>
        get() = if (variant == 1 || variant == 2) listOf("grandpa_bench", "music_play") else listOf("grandpa_bench")

    override val isAvailable: Boolean
        get() = weather.isFine() && season != WINTER

    override fun isBaseAnimBlocked(baseAnim: String): Boolean = false

    override fun getRotationTrack(walkAnim: String, loop: Boolean): String? =
        if (walkAnim == startAnimation || walkAnim == leaveAnimation) "rotation/0" else null

    override fun initScene() {
        animationProvider.subscribe("interaction_request", this)
        animationProvider.subscribe("interaction_response", this)
        goTo(seatNode)
        addCommand(BenchCommand(startAnimation)) {
            benchActivities.forEach { animationProvider.post(AnimationProvider.Event(it, this, isSticky = true)) }
        }
    }

    override fun onThink() {
        // Once he has got up, nothing more is queued and the scene ends.
        if (leaving) return
        if (elapsedSeconds > benchLimit) {
            leaving = true
            addCommand(BenchCommand(leaveAnimation))
            return
        }
        addCommand(IdleCommand())
    }

    override fun onEvent(event: AnimationProvider.Event) {
        val sender = event.script ?: return
        if (sender === this || leaving) return
        when (event.name) {
            // Grandma's bench asks: grandpa answers yes while he idles with no interaction.
            "interaction_request" -> if (sender.arenaActor.name == "grandma") {
                val ready = interaction == null && isRunning
                animationProvider.post(AnimationProvider.Event("interaction_response", this, if (ready) 1 else 0))
            }
            "interaction_response" -> onResponse(sender, event.flags)
        }
    }

    /** The answer of another script to this one's request; the artist starts his painting. */
    protected open fun onResponse(sender: ScriptArenaActor, value: Int) {
    }

    /** Posts this scene's interaction request to the arena's scripts. */
    protected fun requestInteraction() {
        animationProvider.post(AnimationProvider.Event("interaction_request", this, getFlags()))
    }

    override fun onExit() {
        animationProvider.unsubscribeAll(this)
        benchActivities.forEach { animationProvider.removeSticky(it) }
    }

    /** Plays one bench animation on track 0 and finishes when it completes. */
    open inner class BenchCommand(private val animName: String) : ArenaCommand() {
        override fun start() {
            arenaTrackPlayer.play(0, TrackEntryOptions(animName))
        }

        override fun update(dt: Float) {
            waitForTrack(0, dt)
        }

        override val name2: String
            get() = "bench($animName)"
    }

    /** One round of the idle; it invites an interaction. */
    inner class IdleCommand : BenchCommand(idleAnimation) {
        override fun start() {
            super.start()
            requestInteraction()
        }
    }
}
