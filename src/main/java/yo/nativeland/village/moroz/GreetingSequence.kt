/*
 * A greeting script run on a Ded; morozActor casts its actor to Ded.
 */
package yo.nativeland.village.moroz

import yo.lib.mp.gl.landscape.arena.ScriptArenaActor

abstract class GreetingSequence(id: String) : ScriptArenaActor(id) {

    val morozActor: Ded
        get() = actor as Ded
}
