package yo.os.mp;

import yo.app.R;

/**
 * Dimension resource ids shared by the platform code.
 */
public final class Dimens {
    public static final int padding = R.dimen.padding;

    private Dimens() {
    }
}
