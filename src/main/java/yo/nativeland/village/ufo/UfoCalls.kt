package yo.nativeland.village.ufo

import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.core.LandscapeProjector
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand

// Call forms the UFO's lines use for members the framework has under other names.

/** The direction the actor faces on the stage. */
internal val ArenaActor.stageDirection: Int
    get() = direction

/** The actor enters the activity it was asked to take part in (SpineActor.setActivity asks). */
internal fun ArenaActor.startArena() = enterGoingActivity()

/** The actor's part in the UFO's visit is over: its activity ends, which tells the other side. */
internal fun ArenaActor.endInteraction() = finishActivity()

/** The bounds of the animation now shown, at the actor's scale. */
internal val ArenaActor.boundsScaled: Rectangle
    get() = getAnimationBounds()

/** The screen y of the ground line of the arena's level [index]. */
internal fun ArenaActor.levelHeight(index: Int): Float {
    val level = checkNotNull(actorState.getVillageMap()) { "arena has no levels" }.levels[index]
    return requireProjector().projectY(0f, level.baseY)
}

/** The world y at which the actor, at its depth, shows on the ground line of level [index]. */
internal fun ArenaActor.levelWorldY(index: Int): Float = requireProjector().unprojectY(levelHeight(index), worldZ)

internal val PlayBlendedCommand.trackEntry: SpineTrackEntry?
    get() = entry


/** The world y that shows at screen height [screenY] at depth [z]. */
internal fun LandscapeProjector.scaleAt(screenY: Float, z: Float): Float = unprojectY(screenY, z)

/** Plays [name] from the start (the actor's idle animation before its script runs). */
internal fun ArenaActor.startAnimation(name: String) = setStartAnimation(name)
