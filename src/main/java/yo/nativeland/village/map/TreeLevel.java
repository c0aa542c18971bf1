/*
 * Sets up the village level at the tree spot. The constructor hands the base depth to VillageLevel
 * and then fills in two obstacles and two points, and the two animation overrides return spec
 * objects made once per level.
 */
package yo.nativeland.village.map;

import rs.lib.mp.math.Vector2;
import yo.lib.mp.gl.landscape.arena.ArenaLevel;
import yo.lib.mp.gl.landscape.arena.ArenaObstacle;

public final class TreeLevel extends VillageLevel {
    private final ArenaLevel.AnimationSpec aboveRoadTransition = new ArenaLevel.AnimationSpec("walk/transition/tree_to_above_road", false);
    private final ArenaLevel.AnimationSpec benchTransition = new ArenaLevel.AnimationSpec("walk/transition/tree_to_bench", false);

    public TreeLevel(float baseY) {
        super(VillageLevel.Spot.TREE, baseY);
        // Both obstacles share x = -465 and are told apart only by depth, z = 200 and z = 600.
        ArenaObstacle arenaObstacle = new ArenaObstacle(-465.0f);
        // getLevelId() is read only after super() has run, so both obstacles take this level's id.
        arenaObstacle.setLevelId(getLevelId());
        arenaObstacle.setZ(200.0f);
        arenaObstacle.setPassages(new ArenaObstacle.Passage[]{new ArenaObstacle.Passage(3, 2)});
        ArenaObstacle arenaObstacle2 = new ArenaObstacle(-465.0f);
        arenaObstacle2.setLevelId(getLevelId());
        arenaObstacle2.setZ(600.0f);
        arenaObstacle2.setPassages(new ArenaObstacle.Passage[]{new ArenaObstacle.Passage(4)});
        setObstacles(new ArenaObstacle[]{arenaObstacle, arenaObstacle2});
        // Two fixed points on this level, at (-100, 910) and (200, 850).
        setPoints(new Vector2[]{new Vector2(-100.0f, 910.0f), new Vector2(200.0f, 850.0f)});
    }

    @Override
    public ArenaLevel.AnimationSpec getCurrentAnimation() {
        return this.aboveRoadTransition;
    }

    @Override
    public ArenaLevel.AnimationSpec getStartAnimation() {
        // Both getters hand back the same spec instance on every call rather than building a new
        // one.
        return this.benchTransition;
    }
}
