package yo.nativeland.village.snowman

import rs.lib.mp.math.Vector2
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.script.Script
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import rs.lib.mp.geom.Graph
import rs.lib.mp.geom.GraphNode
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeMoment
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.lib.mp.model.landscape.LandscapeInfo
import rs.core.Clock
import rs.core.CoreFlags
import yo.nativeland.village.VillageArena
import yo.nativeland.village.VillageLandscape

// The names the snowman's files use for framework and arena members.

/** Loads the actor, then runs [script] on it. */
internal fun SpineActor.startScript(script: Script) = runScriptLoaded(script)

internal fun SpineActor.playTrackAnimation(track: Int, name: String): SpineTrackEntry = playAnimation(track, name)

/** Shows frame [frame] of [name] on [track], held there. */
internal fun SpineActor.setTrackAnimationFrame(track: Int, name: String, frame: Int): SpineTrackEntry =
    setAnimationFrame(track, name, frame)

/** Loops [name] on [track]. */
internal fun SpineActor.setTrackAnimation(track: Int, name: String): SpineTrackEntry = setAnimation(track, name, true)

internal fun SpineActor.skeleton(): SpineObject = spineObject

/** The landscape's stored values: its info keeps the timestamps (SnowmanScene writes them). */
internal fun Landscape.stateStorage(): LandscapeInfo = info

/** The context's clock: its moment. */
internal val LandscapeContext.time: LandscapeMoment
    get() = moment

/** The clock's time now, in GMT milliseconds (the timestamps the landscape stores are the same). */
internal fun LandscapeMoment.currentTime(): Long = Clock.currentTimeMillis()

internal fun LandscapeMoment.localTime(): Long = localTime

/** The context as the landscape's model: its season. */
internal val LandscapeContext.model: LandscapeContext
    get() = this

internal val LandscapeContext.season: LandscapeMoment
    get() = moment

internal fun LandscapeMoment.seasonId(): String = getSeasonId()

internal fun ScriptArenaActor.play(name: String) = addPlay(name)

internal fun ScriptArenaActor.waitMs(ms: Long) = addWait(ms)

internal fun ScriptArenaActor.arenaActor(): ArenaActor = arenaActor

internal fun ScriptArenaActor.landscape(): Landscape = landscapeView.landscape

internal fun LandscapePart.landscape(): Landscape = landscape

internal fun LandscapePart.container(): DisplayContainer = container

internal fun VillageLandscape.arena(): VillageArena = arena

/** The arena's numbered spots are the nodes of its navigation graph. */
internal fun VillageArena.layout(): Graph = getGraphBounds()

internal fun Graph.getSpot(id: Int): GraphNode = getNode(id)

internal fun Vector2.data(): FloatArray = data

/** The arena shows its debug state (debug builds and tests). */
internal fun VillageArena.Companion.isDebugMode(): Boolean = CoreFlags.isDebug
