// Stand-in for the RuStore SDK core Task (not served by any registry): a result that is already known
// when the task is made. Listeners added later run at once, on the caller's thread.
package ru.rustore.sdk.core.tasks

class Task<T> private constructor(private val value: Result<T>) {

    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        value.onSuccess(listener)
        return this
    }

    fun addOnFailureListener(listener: (Throwable) -> Unit): Task<T> {
        value.onFailure(listener)
        return this
    }

    /** [addOnSuccessListener] under the short name the callers write. */
    fun k(listener: (T) -> Unit): Task<T> = addOnSuccessListener(listener)

    /** [addOnFailureListener] under the short name the callers write. */
    fun j(listener: (Throwable) -> Unit): Task<T> = addOnFailureListener(listener)

    companion object {
        fun <T> success(value: T): Task<T> = Task(Result.success(value))

        fun <T> failure(throwable: Throwable): Task<T> = Task(Result.failure(throwable))
    }
}
