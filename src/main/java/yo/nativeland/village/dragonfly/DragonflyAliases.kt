package yo.nativeland.village.dragonfly

import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import rs.lib.mp.script.Script
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.VillageArena

// The names the dragonflies' files use for framework and arena members.

internal fun SpineActor.playTrack(track: Int, name: String, loop: Boolean) {
    playAnimation(track, name, loop)
}

internal fun SpineActor.stopTrack(track: Int) = stopAnimation(track)

/** Loads the actor, then runs [script] on it. */
internal fun SpineActor.startScript(script: Script) = runScriptLoaded(script)

/** The world x of the view's edge on [side] (1 left, 2 right) at the actor's depth. */
internal fun ArenaActor.worldXFor(side: Int): Float = actorState.getEdge(side, worldZ)

internal val ScriptArenaActor.arena: ArenaActorState
    get() = actorState

internal val LandscapePart.displayContainer: DisplayContainer
    get() = container

internal val Stage?.renderer: Renderer
    get() = checkNotNull(this) { "the landscape has no stage" }.renderer

/** The depth span of the arena's ground: the far bound is the layout's horizon line. */
internal class DepthBox(val minZ: Float, val maxZ: Float)

internal class ArenaBounds(val box: DepthBox)

internal val VillageArena.landscapeBounds: ArenaBounds
    get() = ArenaBounds(DepthBox(layout.roadLine().value(), layout.horizon().value()))

/** The sound of the dragonflies' wings. */
internal fun VillageArena.ambientSound(): String = "village/dragonfly"
