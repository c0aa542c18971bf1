package rs.lib.mp.pixi.font

/** A font and a size in pixels. */
class TextStyle(val font: Font, val size: Int)
