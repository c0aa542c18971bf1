package yo.nativeland.village.map;

import kotlin.Lazy;
import kotlin.LazyKt;

import rs.core.Projection;
import yo.lib.mp.gl.landscape.arena.ArenaLevel;
import yo.lib.mp.gl.landscape.arena.ArenaObstacle;
import yo.lib.mp.gl.landscape.core.LandscapeProjector;
import yo.nativeland.village.house.House;
import yo.nativeland.village.tree.TreeActor;

public final class BackyardLevel extends VillageLevel {
    private final Lazy projectors;
    private final ArenaLevel.AnimationSpec transition = new ArenaLevel.AnimationSpec("walk/transition/backyard_to_bench", true);

    public BackyardLevel(float baseY) {
        super(VillageLevel.Spot.BACKYARD, baseY);
        // Built on first use rather than in the constructor; the lambda keeps the base y passed
        // here.
        this.projectors = LazyKt.lazy(() -> createProjectors(this, baseY));
        // Obstacles at x = 110 and x = -620 on this level, each with its own passage.
        ArenaObstacle arenaObstacle = new ArenaObstacle(110.0f);
        arenaObstacle.setLevelId(getLevelId());
        arenaObstacle.setPassages(new ArenaObstacle.Passage[]{new ArenaObstacle.Passage(4, 2)});
        ArenaObstacle arenaObstacle2 = new ArenaObstacle(-620.0f);
        arenaObstacle2.setLevelId(getLevelId());
        arenaObstacle2.setPassages(new ArenaObstacle.Passage[]{new ArenaObstacle.Passage(4, 1)});
        setObstacles(new ArenaObstacle[]{arenaObstacle, arenaObstacle2});
    }

    private static final Projection[] createProjectors(BackyardLevel backyard, float levelZ) {
        // One projection per obstruction: the tree's X at 910 and the house's X at 1220, both at
        // the level's depth.
        return new Projection[]{project(backyard, TreeActor.Companion.getX(), 910.0f, TREE_HALF_WIDTH, levelZ), project(backyard, House.Companion.getX(), 1220.0f, HOUSE_HALF_WIDTH, levelZ)};
    }

    /** Half widths (world units) of the things that hide parts of the backyard. */
    private static final float TREE_HALF_WIDTH = 100.0f;
    private static final float HOUSE_HALF_WIDTH = 200.0f;

    /**
     * The x range on the backyard level (depth levelZ) that a thing [x - halfWidth, x + halfWidth]
     * standing at depth z hides from the camera.
     */
    private static Projection project(BackyardLevel backyard, float x, float z, float halfWidth, float levelZ) {
        LandscapeProjector projector = backyard.getLandscape().getProjector();
        float start = projector.unprojectX(projector.projectX(x - halfWidth, z), levelZ);
        float end = projector.unprojectX(projector.projectX(x + halfWidth, z), levelZ);
        return new Projection(start, end);
    }

    @Override
    public ArenaLevel.AnimationSpec getCurrentAnimation() {
        return this.transition;
    }

    @Override
    public Projection[] getObstructions() {
        // Lazy returns the same array on every call, so callers share one instance.
        return (Projection[]) this.projectors.getValue();
    }
}
