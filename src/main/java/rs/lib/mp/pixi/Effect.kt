package rs.lib.mp.pixi

/** Stand-in for a visual effect attached to an actor (e.g. a [Trace]): nothing draws. */
open class Effect : DisplayObject()
