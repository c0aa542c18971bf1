package rs.lib.mp.math

/** The same role as [Vector2]. */
typealias Vector = Vector2
