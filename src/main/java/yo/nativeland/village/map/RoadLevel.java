/*
 * Level for the road spot that adds nothing beyond passing its spot and base y to the village
 * level.
 */
package yo.nativeland.village.map;

public final class RoadLevel extends VillageLevel {
    public RoadLevel(float baseY) {
        super(VillageLevel.Spot.ROAD, baseY);
    }
}
