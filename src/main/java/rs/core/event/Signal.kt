package rs.core.event

/**
 * A signal that carries any value, or none ([dispatch] without an argument sends null).
 * Callers use it both bare (`Signal()`, `dispatch()`) and with a payload (`dispatch(this)`).
 */
open class Signal : TypedSignal<Any?>() {
    fun dispatch() = dispatch(null)
}

/** The same role as [Signal] under the name that UI callers use. */
typealias EventDispatcher = Signal
