package yo.nativeland.village.bird.migratory

import rs.core.Range
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import yo.lib.mp.gl.landscape.arena.ArenaActor

// Small helpers of the flocks' sky flights (the birds' package has the same ones).

/** The world x range the view shows at the actor's depth (the view's far depth while it has none). */
internal fun ArenaActor.getWorldXRange(): Range {
    val z = if (worldZ > 0f) worldZ else landscapeView.depthRange.far
    return Range(actorState.getEdge(1, z), actorState.getEdge(2, z))
}

internal fun Stage?.getRenderer(): Renderer = checkNotNull(this) { "the landscape has no stage" }.renderer
