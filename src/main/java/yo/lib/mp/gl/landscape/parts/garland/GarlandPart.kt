package yo.lib.mp.gl.landscape.parts.garland

import yo.lib.mp.gl.landscape.core.LandscapePart

/** Stand-in for the New Year garland on the house (asset [id]). Nothing is drawn. */
class GarlandPart(id: String) : LandscapePart(id)
