package yo.lib.mp.gl.landscape.context

/** What changed in a LandscapeContext; sent with its onChange. */
class LandscapeContextDelta {
    /** Everything changed (the first setup). */
    var all = false
    var light = false
    var time = false
    var weather = false
    var locationChanged = false
}
