/*
 * Builds the level above the road from its base y. It sets two obstacles at x 0 on this level that
 * differ only in the passage each carries. It gives the above-road-to-tree walk transition as the
 * level's start animation.
 */
package yo.nativeland.village.map;

import yo.lib.mp.gl.landscape.arena.ArenaLevel;
import yo.lib.mp.gl.landscape.arena.ArenaObstacle;

public final class AboveRoadLevel extends VillageLevel {
    private final ArenaLevel.AnimationSpec transition = new ArenaLevel.AnimationSpec("walk/transition/above_road_to_tree", false);

    public AboveRoadLevel(float baseY) {
        super(VillageLevel.Spot.ABOVE_ROAD, baseY);
        // Two obstacles at x = 0, both on this level, differing only in their passage.
        ArenaObstacle arenaObstacle = new ArenaObstacle(0.0f);
        arenaObstacle.setLevelId(getLevelId());
        arenaObstacle.setPassages(new ArenaObstacle.Passage[]{new ArenaObstacle.Passage(3, 1)});
        ArenaObstacle arenaObstacle2 = new ArenaObstacle(0.0f);
        arenaObstacle2.setLevelId(getLevelId());
        arenaObstacle2.setPassages(new ArenaObstacle.Passage[]{new ArenaObstacle.Passage(3, 2)});
        setObstacles(new ArenaObstacle[]{arenaObstacle, arenaObstacle2});
    }

    @Override
    public ArenaLevel.AnimationSpec getStartAnimation() {
        // Each call returns the same spec object.
        return this.transition;
    }
}
