/*
 * Tests of the event signals: each kind of listener gets the dispatched value, removal matches
 * bound function references by equality, one-shot listeners and listeners removed mid-dispatch are
 * not called again, and ObservableValue reports only real changes.
 */
package rs.core.event

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SignalTest {

    private val calls = ArrayList<String>()

    private fun onChange() {
        calls.add("ref")
    }

    @Test
    fun listenersOfEveryKindHearTheValueAndBoundReferencesRemoveByEquality() {
        val signal = TypedSignal<Int>()
        signal.add { v: Int -> calls.add("fun $v") }
        signal.add(EventListener { v -> calls.add("listener $v") })
        signal.add(::onChange)

        signal.dispatch(7)
        // This ::onChange is a new reference object, so it removes the earlier one only if the two
        // compare equal.
        signal.remove(::onChange)
        signal.dispatch(8)

        assertEquals(listOf("fun 7", "listener 7", "ref", "fun 8", "listener 8"), calls)
        assertFalse(signal.has(::onChange))
    }

    @Test
    fun addOnceListenersAndListenersRemovedDuringADispatchAreNotCalledAgain() {
        val signal = Signal()
        lateinit var second: (Any?) -> Unit
        signal.addOnce { calls.add("once") }
        // This listener removes second during the first dispatch, before second's turn comes, so
        // second never runs.
        signal.add { _: Any? -> calls.add("first"); signal.remove(second) }
        second = { _: Any? -> calls.add("second") }
        signal.add(second)

        signal.dispatch()
        signal.dispatch()

        assertEquals(listOf("once", "first", "first"), calls)
    }

    @Test
    fun observableValueTellsOnlyRealChanges() {
        val flag = ObservableValue(false)
        flag.add { v: Boolean -> calls.add("$v") }

        // Setting the value it already holds, false, dispatches nothing.
        flag.value = false
        flag.value = true

        assertEquals(listOf("true"), calls)
        assertTrue(flag.getValue())
    }
}
