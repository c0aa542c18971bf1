package rs.lib.mp.pixi

/** Stand-in for a one-pixel line segment: the same plain line as [Line]. */
open class LineSegment : Line()
