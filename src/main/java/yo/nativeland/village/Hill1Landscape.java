/*
 * Builds the hill1 landscape part at one distance, used as both its distance and its pseudo-Z,
 * holding a static body and two house parts, each with windows w1 and w2.
 */
package yo.nativeland.village;

import yo.lib.mp.gl.landscape.core.LandscapePartContainer;

public final class Hill1Landscape extends LandscapePartContainer {

    public Hill1Landscape(float distance) {
        super("hill1");
        setDistance(distance);
        setPseudoZ(distance);
        yo.lib.mp.gl.landscape.parts.StaticPart body = new yo.lib.mp.gl.landscape.parts.StaticPart("body", distance);
        body.isStatic = true;

        yo.lib.mp.gl.landscape.parts.house.HousePart house_1 = new yo.lib.mp.gl.landscape.parts.house.HousePart("house1", distance);
        house_1.getWindows().add("w1");
        house_1.getWindows().add("w2");
        add(house_1);

        yo.lib.mp.gl.landscape.parts.house.HousePart house_2 = new yo.lib.mp.gl.landscape.parts.house.HousePart("house2", distance);
        house_2.getWindows().add("w1");
        house_2.getWindows().add("w2");
        add(house_2);

        // The body is added after both houses, so it is the last child of this container.
        add(body);
    }
}
