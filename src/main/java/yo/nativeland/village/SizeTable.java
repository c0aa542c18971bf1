/*
 * Holds six fixed sizes; getSizes returns this same shared array, not a copy.
 */
package yo.nativeland.village;

public abstract class SizeTable {
    public static final float[] sizes = {1400, 1400, 4000, 4000, 4000, 12000};

    public static float[] getSizes() {
        return sizes;
    }
}
