package yo.nativeland.village

import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * Stand-in for the yard's decor drawing (static yard objects). Nothing is drawn here; the part
 * only takes its place among the arena's parts.
 */
class DecorPart : LandscapePart(id = "decor")
