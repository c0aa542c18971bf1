package yo.lib.mp.gl.landscape.parts.skeleton

/** One layer of a walk set (the light or the skeleton layer): the animation it plays. */
class WalkSetPart(val animationName: String)
