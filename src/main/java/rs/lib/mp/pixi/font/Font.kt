package rs.lib.mp.pixi.font

/** Stand-in for a loaded font face: a name only (no glyphs). */
class Font(val name: String)
