package rs.core

/** The same span as [Range] under the names its callers use. */
typealias FloatRange = Range
typealias FloatInterval = Range
typealias RandomRange = Range
typealias Interval = Range
