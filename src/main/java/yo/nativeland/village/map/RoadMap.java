package yo.nativeland.village.map;

public final class RoadMap extends VillageLevel {
    /**
     * Road level with only the base setup; no obstacles, points or animations are set here.
     */
    public RoadMap(float scale) {
        super(VillageLevel.Spot.ROAD, scale);
    }
}
