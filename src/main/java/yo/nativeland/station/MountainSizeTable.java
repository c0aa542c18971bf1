package yo.nativeland.station;

/**
 * Distances of the station's mountain ranges, nearest first (the shape of the village's SizeTable).
 */
public abstract class MountainSizeTable {
    private static final float[] sizes = {3000, 6000, 12000};

    public static float[] getSizes() {
        return sizes;
    }
}
