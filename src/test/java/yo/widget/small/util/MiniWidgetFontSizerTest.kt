/*
 * Gives MiniWidgetFontSizer a text and a width and reads the font size it computes. The cases
 * expect 40 at width 0 and for short text, a smaller size for wider text, and 20 when the width is
 * tight.
 */
package yo.widget.small.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.core.AppContext

@RunWith(RobolectricTestRunner::class)
class MiniWidgetFontSizerTest {
    private fun fontSize(text: String, maxWidth: Int): Int {
        AppContext.context = RuntimeEnvironment.getApplication()
        val sizer = MiniWidgetFontSizer()
        sizer.temperatureText = text
        sizer.maxWidth = maxWidth
        sizer.computeFontSize()
        return sizer.fontSize
    }

    @Test
    fun fontSizeFitsTheWidth() {
        // Dimens (mdpi): icon 24, padding 8, font 40 max and 20 min; text is measured one pixel a character here.
        assertEquals(40, fontSize("-25°C", 0))
        assertEquals(40, fontSize("+5°", 52))
        // The width is the same 52 as the "+5°" case but the text is longer, so the size falls to
        // 31.
        assertEquals(31, fontSize("-25°C", 52))
        assertEquals(20, fontSize("-25°C", 30))
    }
}
