/*
 * Places egg-hunt eggs 13 and 14, taken from the context's egg-hunt model, into the station
 * landscape when it attaches. For each egg it builds an actor, attaches it at fixed content
 * coordinates and scales it from the vector scale. It then gives the actor a distance and a
 * matching pseudo-Z and adds it to the content container.
 */
package yo.nativeland.station;

import rs.lib.mp.pixi.DisplayContainer;

import yo.lib.mp.gl.landscape.core.LandscapePartContainer;
import yo.lib.mp.gl.landscape.parts.eggHunt.EggActor;
import yo.lib.mp.model.landscape.eggHunt.Egg;
import yo.lib.mp.model.landscape.eggHunt.EggHuntModel;

public final class EggHuntStationLandscape extends LandscapePartContainer {
    public EggHuntStationLandscape() {
        super();
    }

    @Override
    protected void doInit() {
    }

    @Override
    protected void doAttach() {
        EggHuntModel eggHunt = getContext().eggHuntModel;
        float vectorScale = getVectorScale();
        DisplayContainer landscapeContent = getContentContainer();
        Egg egg13 = eggHunt.getEgg(13);
        EggActor eggActor = new EggActor(egg13, getView());
        eggActor.attach(landscapeContent, 1143.9f, 643.69995f);
        eggActor.setScale(0.65f * vectorScale);
        eggActor.setDistanceMeters(169.0f);
        // Pseudo-Z is derived from the distance, so both eggs, each at 169 m, get the same depth
        // value: 169 times the camera's pseudoZScale.
        eggActor.setPseudoZ(eggActor.getDistanceMeters() * getView().getCamera().pseudoZScale);
        landscapeContent.addChild(eggActor);
        Egg egg14 = eggHunt.getEgg(14);
        EggActor eggActor2 = new EggActor(egg14, getView());
        eggActor2.attach(landscapeContent, 850.4f, 604.55005f);
        eggActor2.setScale(0.55f * vectorScale);
        eggActor2.setDistanceMeters(169.0f);
        eggActor2.setPseudoZ(eggActor2.getDistanceMeters() * getView().getCamera().pseudoZScale);
        landscapeContent.addChild(eggActor2);
    }
}
