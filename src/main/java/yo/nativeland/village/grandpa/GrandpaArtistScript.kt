package yo.nativeland.village.grandpa

import yo.lib.mp.gl.landscape.arena.ArenaInteraction
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.nativeland.village.interactions.MonaLisaInteraction

/**
 * Grandpa paints at his easel beside the bench. Variant 0: a landscape, on his own. Variant 1: the
 * Mona Lisa, with grandma posing; he asks her script for the sitting ("interaction_request") and,
 * when she agrees, paints her (MonaLisaInteraction drives both). Grandma's bench answers an
 * artist at once; the artist is a bench script, so the interaction's turns reach him.
 */
class GrandpaArtistScript(private val variant: Int) : GrandpaBenchScript(0) {
    private var painting = false

    override val seatNode: Int
        get() = EASEL_NODE

    override val startAnimation: String
        get() = "artist/start"

    override val leaveAnimation: String
        get() = "artist/end"

    override val idleAnimation: String
        get() = "artist/paint"

    /** At the easel he is not on the bench. */
    override val benchActivities: List<String>
        get() = emptyList()

    override fun onResponse(sender: ScriptArenaActor, value: Int) {
        if (variant != 1 || painting || value != 1) return
        if (sender.arenaActor.name != "grandma") return
        painting = true
        interaction = MonaLisaInteraction(this, sender, ArenaInteraction.StartMode.BOTH)
    }

    companion object {
        /** The easel stands beside the bench. */
        private const val EASEL_NODE = 34
    }
}
