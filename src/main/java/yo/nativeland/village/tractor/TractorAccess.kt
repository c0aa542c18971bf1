package yo.nativeland.village.tractor

import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor

// Helpers of the tractor's lines: skins, tracks, edges and levels.

internal fun SpineActor.selectSkin(name: String) = spineObject.skeleton.setSkin(name)

internal val SpineActor.threadController
    get() = landscape.threadController

/** Plays [name] on [track] at [speedScale] times its speed. */
internal fun SpineActor.playAnimation(track: Int, name: String, loop: Boolean = false, speedScale: Float) =
    playAnimation(track, name, loop, false, speedScale)

/** The world x of the view's edge on [side] (1 left, 2 right) at the actor's depth. */
internal fun yo.lib.mp.gl.landscape.arena.ArenaActor.getEdgeWorldX(side: Int): Float = actorState.getEdge(side, worldZ)

/** Shadows take the arena's ambient light colour. */
internal fun yo.lib.mp.gl.landscape.arena.ArenaActorState.getShadowColor(): Int = landscapeView.context.ambientColor

/** A copy scaled by [s] about the origin. */
internal fun rs.lib.mp.pixi.Rectangle.scaled(s: Float) = rs.lib.mp.pixi.Rectangle(x * s, y * s, width * s, height * s)

/** Queues [options] on [track] after what plays there. */
internal fun yo.lib.mp.gl.landscape.arena.ArenaTrackPlayer.add(track: Int, options: yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions) =
    play(track, options.copy(enqueue = true))

internal fun yo.nativeland.village.map.VillageMap.getLevel(id: yo.lib.mp.gl.landscape.arena.ArenaLevel.LevelId) =
    requireLevel(id) as yo.nativeland.village.map.VillageLevel

/** The depth of the level's ground line. */
internal val yo.nativeland.village.map.VillageLevel.groundZ: Float
    get() = baseY

/** Runs [cmd] next (the idle script the tractor queues when it has nothing to do). */
internal fun yo.lib.mp.gl.landscape.arena.ScriptArenaActor.addScript(cmd: yo.lib.mp.gl.landscape.arena.command.ArenaCommand) = add(cmd)
