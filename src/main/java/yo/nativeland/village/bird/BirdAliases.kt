package yo.nativeland.village.bird

import rs.core.Range
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import yo.lib.mp.gl.landscape.arena.ArenaActor

// Small helpers of the birds' sky flights.

/**
 * The world x range the view shows at the actor's depth; while it has none, at the nearest depth a
 * bird flies at: an x shown there shows at every depth behind it too (a bird takes its depth after
 * its x).
 */
internal fun ArenaActor.getWorldXRange(): Range {
    val z = if (worldZ > 0f) worldZ else BirdFlySession.spawnZOffset.start
    return Range(actorState.getEdge(1, z), actorState.getEdge(2, z))
}

internal fun ArenaActor.getFrameCount(): Int = maxOf(1, animTracks[0]?.frameCount ?: 1)

/** Shows the frame [frame] of the animation on track 0. */
internal fun ArenaActor.setFrame(frame: Int) {
    animTracks[0]?.setFrame(frame)
}

internal fun Stage?.getRenderer(): Renderer = checkNotNull(this) { "the landscape has no stage" }.renderer
