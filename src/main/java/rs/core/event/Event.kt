package rs.core.event

/** The base of event payloads; also held as a plain event source (see TileRequest). */
open class Event

/** An event that carries what changed. */
open class DeltaEvent(@JvmField val delta: Any? = null) : Event()
