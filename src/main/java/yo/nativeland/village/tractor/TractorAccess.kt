package yo.nativeland.village.tractor

import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor

/*
 * Java-style setters Tractor and TractorScript call on SpineActor's Kotlin properties (Kotlin sees no setX() member
 * for a property x). A member of the same name, once the framework has one, takes precedence.
 */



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

/** The entry's event listener, set as a property (write-only: the entry keeps it private). */
internal var rs.lib.mp.spine.SpineTrackEntry.listener: ((rs.lib.mp.spine.SpineAnimationState, Int, rs.lib.mp.spine.SpineTrackEntry, String) -> Unit)?
    get() = error("listener is write-only")
    set(value) {
        if (value == null) removeListener() else setListener(value)
    }

/** The village's levels (the depth each one lies at). */
internal fun yo.nativeland.village.VillageArena.getLevelMap() = map

internal fun yo.nativeland.village.map.VillageMap.getLevel(id: yo.lib.mp.gl.landscape.arena.ArenaLevel.LevelId) =
    requireLevel(id) as yo.nativeland.village.map.VillageLevel

/** The depth of the level's ground line. */
internal val yo.nativeland.village.map.VillageLevel.groundZ: Float
    get() = baseY

/** The go runs its whole route: on through the scene until the actor has left it (finishOnly). */
internal fun yo.nativeland.village.commands.CommandGo.setRun(value: Boolean) {
    finishOnly = value
}

/** Runs [cmd] next (a walk the script queues among its sub-scripts). */
internal fun yo.lib.mp.gl.landscape.arena.ScriptArenaActor.addScript(cmd: yo.lib.mp.gl.landscape.arena.command.ArenaCommand) = add(cmd)

internal fun yo.lib.mp.gl.landscape.arena.command.CommandProcessor.getCurrentCommand() = currentCommand
