/*
 * Gives the landscape's moment type a name in the core location package.
 */
package yo.core.location.moment

typealias MomentModel = yo.lib.mp.gl.landscape.context.LandscapeMoment
