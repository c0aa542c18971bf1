package yo.widget.clock.util;

import android.content.Context;
import android.graphics.Paint;

/**
 * Measures a line of widget text at {@link #fontSize} pixels.
 */
public class TextMeasurer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public int fontSize;

    public TextMeasurer(Context context) {
    }

    public int measureWidth(String text) {
        paint.setTextSize(fontSize);
        return (int) Math.ceil(paint.measureText(text));
    }
}
