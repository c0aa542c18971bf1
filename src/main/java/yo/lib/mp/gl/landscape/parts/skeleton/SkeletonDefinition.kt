package yo.lib.mp.gl.landscape.parts.skeleton

import yo.lib.mp.gl.landscape.arena.walk.WalkSet

/** A skeleton's walk preset: its animation folder name and its walk set. */
class SkeletonDefinition(val name: String, val walkSet: WalkSet? = null)
