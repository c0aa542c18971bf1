package rs.lib.android.util;

import android.content.Context;

public final class DisplayUtil {
    private DisplayUtil() {
    }

    /**
     * Converts a size in pixels to a font size in sp, rounded.
     */
    @SuppressWarnings("deprecation")
    public static int toFontSize(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().scaledDensity);
    }
}
