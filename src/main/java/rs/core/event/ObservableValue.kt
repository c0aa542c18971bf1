package rs.core.event

/** A value that tells its listeners each time it changes to another value. */
open class ObservableValue<T>(initial: T) : TypedSignal<T>() {

    @get:JvmName("value")
    var value: T = initial
        set(v) {
            if (field == v) return
            field = v
            dispatch(v)
        }

    fun getValue(): T = value
}
