package yo.nativeland.village.bird.migratory

import rs.core.Range
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaTrackPlayer
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.context.LandscapeMoment
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions

// The names the flocks' files use for framework members (call forms of Kotlin properties and
// small helpers of the sky flights; the birds' package has the same ones).

internal fun SpineActor.setSpineAsset(value: String) {
    assetName = value
}

internal fun SpineActor.isLoaded(): Boolean = isLoaded

internal fun SpineActor.getBounds(): Rectangle = bounds

/** Loads [actor], then runs [session] on it (the session puts the actor into the arena). */
internal fun SpineActor.Companion.addSession(actor: ArenaActor, session: ScriptArenaActor) = actor.runScriptLoaded(session)

/** The world x range the view shows at the actor's depth (the view's far depth while it has none). */
internal fun ArenaActor.getWorldXRange(): Range {
    val z = if (worldZ > 0f) worldZ else landscapeView.depthRange.far
    return Range(actorState.getEdge(1, z), actorState.getEdge(2, z))
}

/** Plays [options] on [track] beside what the other tracks play. */
internal fun ArenaTrackPlayer.addTrack(track: Int, options: TrackEntryOptions): SpineTrackEntry? = play(track, options)

internal val ScriptArenaActor.displayContainer: DisplayContainer
    get() = getDisplayContainer()

/** The season of the landscape's place and time ("naked", "spring", ... as the flocks read it). */
internal val ScriptArenaActor.locationName: String
    get() = renderContext.context.moment.getSeasonId()

internal val LandscapeMoment.season: String
    get() = getSeasonId()

internal val LandscapeMoment.time: Long
    get() = timeMs

internal fun Stage?.getRenderer(): Renderer = checkNotNull(this) { "the landscape has no stage" }.renderer
