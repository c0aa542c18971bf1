package yo.lib.mp.gl.landscape.core

/** LandscapePart under the name some parts are declared with. */
typealias LandscapeComponent = LandscapePart
