/*
 * Picks a temperature font size for a small widget so that an icon, paddings and the temperature
 * text fit within maxWidth. Callers set temperatureText and maxWidth, call computeFontSize, then
 * read getFontSize.
 */
package yo.widget.small.util;

import android.content.Context;

import rs.lib.android.util.DisplayUtil;
import rs.lib.LibEnvironment;

import yo.app.R;
import yo.os.mp.Dimens;
import yo.widget.clock.util.TextMeasurer;

public class MiniWidgetFontSizer {
    private Context context = LibEnvironment.getInstance().getContext();
    /**
     * Built from context, so it must be declared after context for field initialization order.
     */
    private final TextMeasurer measurer = new TextMeasurer(context);

    public String temperatureText;
    public int maxWidth;
    private int fontSize;

    public void computeFontSize() {
        int maxFontSize = context.getResources().getDimensionPixelSize(R.dimen.mini_widget_temperature_max_font_size);
        if (maxWidth <= 0) {
            // available width is unknown, use max font size
            fontSize = DisplayUtil.toFontSize(context, maxFontSize);
            return;
        }

        int padding = context.getResources().getDimensionPixelSize(Dimens.padding);
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.mini_widget_icon_size);
        int width = iconSize + padding;

        measurer.fontSize = context.getResources().getDimensionPixelSize(R.dimen.mini_widget_temperature_max_font_size);

        // The row width is the icon plus three paddings plus the text measured at the maximum
        // size.
        width += padding + measurer.measureWidth(temperatureText) + padding;
        if (width > maxWidth) {
            // shrink the font by the overflow, but not below the min font size
            int lastFontSize = measurer.fontSize;
            int deltaWidth = Math.abs(maxWidth - width);
            int minFontSize = context.getResources().getDimensionPixelSize(R.dimen.mini_widget_temperature_min_font_size);
            // Shrinks by the pixel overflow plus one padding, floored at the minimum; for example,
            // max 40, overflow 10 and padding 4 give 26.
            measurer.fontSize = Math.max(lastFontSize - (deltaWidth + padding), minFontSize);

        }
        // Converts the pixel size with DisplayUtil.toFontSize.
        fontSize = DisplayUtil.toFontSize(context, measurer.fontSize);
    }

    public int getFontSize() {
        return fontSize;
    }
}
