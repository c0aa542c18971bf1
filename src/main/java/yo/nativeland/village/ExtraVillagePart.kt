package yo.nativeland.village

import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * Stand-in for the optional extra village scenery that settings may enable. Nothing is drawn here.
 */
class ExtraVillagePart : LandscapePart(id = "extra")
