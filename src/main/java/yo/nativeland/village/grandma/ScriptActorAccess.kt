package yo.nativeland.village.grandma

import rs.lib.mp.gl.actor.Actor
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor

/**
 * The script's actor under the Java-style names the grandma scripts call (`actor` is a Kotlin property
 * of the script, so Kotlin sees no getActor()/setActor() members; Java callers use the property's own).
 */
internal fun ScriptArenaActor.getActor(): Actor = actor

internal fun ScriptArenaActor.setActor(value: Actor) {
    actor = value
}

/* Java-style names Grandma.kt calls for Kotlin properties of its bases. */
internal fun yo.lib.mp.gl.landscape.parts.skeleton.SpineActor.getSpineObject() = spineObject
internal fun yo.lib.mp.gl.landscape.parts.skeleton.SpineActor.getSpeedScale(): Float = speedScale
internal fun yo.lib.mp.gl.landscape.core.Landscape.getInfo() = info
internal fun yo.lib.mp.gl.landscape.context.LandscapeContext.getWeather() = weather
internal fun rs.lib.mp.spine.SpineObject.getState() = state
internal fun rs.lib.mp.spine.SpineObject.getSkeleton() = skeleton
