package rs.lib.mp.pixi

/** Stand-in for a filled rectangle that may hold children: nothing draws; it keeps what is set. */
open class Quad : DisplayContainer()
