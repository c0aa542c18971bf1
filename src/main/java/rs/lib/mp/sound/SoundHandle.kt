package rs.lib.mp.sound

/** A handle of a loaded sound: the same plain [Sound]. */
typealias SoundHandle = Sound
