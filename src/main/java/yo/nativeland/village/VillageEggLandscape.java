/*
 * Places village eggs 16 and 17 from the context's egg-hunt model when the landscape attaches.
 * Each egg actor gets a fixed 3D world position and a scale of 1.0 and is added to the content
 * container, instead of being attached at 2D content coordinates.
 */
package yo.nativeland.village;

import rs.lib.mp.gl.actor.Actor;
import rs.lib.mp.math.Vector3;
import rs.lib.mp.pixi.DisplayContainer;

import yo.lib.mp.gl.landscape.core.LandscapePartContainer;
import yo.lib.mp.gl.landscape.parts.eggHunt.EggActor;
import yo.lib.mp.model.landscape.eggHunt.Egg;
import yo.lib.mp.model.landscape.eggHunt.EggHuntModel;

public final class VillageEggLandscape extends LandscapePartContainer {
    public VillageEggLandscape() {
        super();
    }

    @Override
    protected void doInit() {
    }

    @Override
    protected void doAttach() {
        EggHuntModel eggHunt = getContext().eggHuntModel;
        getVectorScale();
        DisplayContainer landscapeContent = getContentContainer();
        Egg egg16 = eggHunt.getEgg(16);
        Actor eggActor = new EggActor(egg16, getView());
        // The z value here is 1221 and for the second egg it is 1219, so both eggs sit at nearly
        // the same world z.
        eggActor.setWorldPosition(new Vector3(-270.0f, -370.0f, 1221.0f));
        eggActor.setScale(1.0f);
        landscapeContent.addChild(eggActor);
        Egg egg17 = eggHunt.getEgg(17);
        Actor eggActor2 = new EggActor(egg17, getView());
        eggActor2.setWorldPosition(new Vector3(-90.0f, -5.0f, 1219.0f));
        eggActor2.setScale(1.0f);
        landscapeContent.addChild(eggActor2);
    }
}
