/*
 * Builds one static mountain part per entry of the size table, named mountain1, mountain2 and so
 * on, and uses each size as that part's pseudo-Z.
 */
package yo.nativeland.station;

import yo.lib.mp.gl.landscape.core.LandscapePartContainer;
import yo.lib.mp.gl.landscape.parts.StaticPart;

public final class MountainLandscape extends LandscapePartContainer {
    public MountainLandscape() {
        super();
        int index = 0;
        for (float size : MountainSizeTable.getSizes()) {
            index++;
            StaticPart mountain = new StaticPart("mountain" + index, size);
            mountain.isStatic = true;
            mountain.setPseudoZ(size);
            add(mountain);
        }
    }
}
