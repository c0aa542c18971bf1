/*
 * Sends synthetic touch events straight to a button's motion signal and checks three things: its
 * pressed and released state, its click signal, and its toggle selection. It also checks icon
 * layout. Each test gets a fresh 100 by 40 button on its own stage, and clicks are recorded in
 * order.
 */
package rs.lib.mp.gl.ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.Bitmap
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.TouchEvent

class ButtonTest {
    private val clicks = ArrayList<Button>()
    private val button = Button().apply {
        setSize(100f, 40f, true)
        clicked.add { b -> clicks.add(b) }
        Stage().addChild(this)
    }

    /**
     * The default point (10, 10) lies inside the 100 by 40 button. The event is returned so a test
     * can read whether it was consumed or cancelled.
     */
    private fun touch(type: Int, x: Float = 10f, y: Float = 10f, pointers: Int = 1): TouchEvent {
        val e = TouchEvent(type, x, y, pointers)
        button.getOnMotion().dispatch(e)
        return e
    }

    @Test
    fun pressThenReleaseOverTheButtonClicks() {
        assertTrue(touch(TouchEvent.DOWN).consumed)
        // The tests treat 2 as the state while pressed and 1 as the state after release.
        assertEquals(2, button.state)
        assertTrue(touch(TouchEvent.UP).consumed)
        assertEquals(1, button.state)
        assertEquals(listOf(button), clicks)
    }

    @Test
    fun releaseOffTheButtonCancelOrSecondPointerEndThePressWithoutClick() {
        touch(TouchEvent.DOWN)
        // x = 150 lies past the 100-wide button, so this release ends the press without a click.
        touch(TouchEvent.UP, x = 150f)
        assertEquals(1, button.state)
        touch(TouchEvent.DOWN)
        touch(TouchEvent.CANCEL)
        assertEquals(1, button.state)
        touch(TouchEvent.DOWN)
        // A second pointer during the press cancels the move event and drops the press. The later
        // release at (10, 10) then gives no click either.
        assertTrue(touch(TouchEvent.MOVE, pointers = 2).isCancelled())
        assertEquals(1, button.state)
        touch(TouchEvent.UP)
        assertEquals(emptyList<Button>(), clicks)
    }

    @Test
    fun touchesAreIgnoredWhileNotWorldEnabled() {
        button.setWorldEnabled(false)
        // While the button is not world-enabled the press is not consumed, and the state stays 1.
        assertFalse(touch(TouchEvent.DOWN).consumed)
        touch(TouchEvent.UP)
        assertEquals(1, button.state)
        assertEquals(emptyList<Button>(), clicks)
    }

    @Test
    fun toggleOnClickFlipsSelectionBeforeClickedIsTold() {
        val seen = ArrayList<Boolean>()
        button.setToggleOnClick(true)
        button.selectionChangedSignal.add { v: Boolean -> seen.add(v) }
        button.clicked.add { b -> seen.add(b.selected) }
        touch(TouchEvent.DOWN)
        touch(TouchEvent.UP)
        touch(TouchEvent.DOWN)
        touch(TouchEvent.UP)
        // On each click the selection signal comes first, with the new value, and clicked then
        // sees that same value. Two clicks therefore give true, true, then false, false.
        assertEquals(listOf(true, true, false, false), seen)
    }

    @Test
    fun paddingStartIsTheLeftAndPaddingEndTheRightInALeftToRightLocale() {
        val icon = Bitmap()
        button.icon = icon
        button.setIconAlign(0)
        button.setPaddingStart(5f)
        button.setPaddingEnd(7f)
        button.validate()
        // With align 0 and a start padding of 5, the icon must sit at x = 5 in a left-to-right
        // locale.
        assertEquals(5f, icon.getX(), 0f)
    }
}
