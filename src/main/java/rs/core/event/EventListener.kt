package rs.core.event

/** A listener of a [TypedSignal]: called with the dispatched value. */
fun interface EventListener<T> {
    fun onEvent(value: T)
}
