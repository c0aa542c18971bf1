/*
 * Builds the hill2 landscape part at one distance, used as both its distance and its pseudo-Z,
 * holding a static body, house2 with windows w1 and w2, and house3 with windows w1 to w4.
 */
package yo.nativeland.village;

import yo.lib.mp.gl.landscape.core.LandscapePartContainer;

public final class Hill2Landscape extends LandscapePartContainer {

    public Hill2Landscape(float distance) {
        super("hill2");
        setDistance(distance);
        setPseudoZ(distance);
        yo.lib.mp.gl.landscape.parts.StaticPart body = new yo.lib.mp.gl.landscape.parts.StaticPart("body", distance);
        body.isStatic = true;

        yo.lib.mp.gl.landscape.parts.house.HousePart house_2 = new yo.lib.mp.gl.landscape.parts.house.HousePart("house2", distance);
        house_2.getWindows().add("w1");
        house_2.getWindows().add("w2");
        add(house_2);

        yo.lib.mp.gl.landscape.parts.house.HousePart house_3 = new yo.lib.mp.gl.landscape.parts.house.HousePart("house3", distance);
        house_3.getWindows().add("w1");
        house_3.getWindows().add("w2");
        house_3.getWindows().add("w3");
        house_3.getWindows().add("w4");
        add(house_3);

        // As in hill1, the body is added last, after both houses.
        add(body);
    }
}
