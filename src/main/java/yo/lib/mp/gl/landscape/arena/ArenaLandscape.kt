package yo.lib.mp.gl.landscape.arena

import yo.lib.mp.gl.landscape.core.Landscape

/** A landscape with an arena: it hands the actions the user picks on to the arena. */
abstract class ArenaLandscape(private val landscapeArena: ArenaActorState, id: String = "arena") : Landscape(id) {

    fun getLandscapeArena(): ArenaActorState = landscapeArena

    /** The arena: its floor edges and levels are the scene's geometry. */
    fun getSceneGeometry(): ArenaActorState = landscapeArena

    override fun onAction(actionId: String, argument: String?): Boolean =
        landscapeArena.onCommand(actionId, argument)
}
