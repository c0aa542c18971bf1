package rs.core

/** The number helpers under the name some callers use. */
typealias MathUtil = rs.lib.mp.math.MathUtil
