package yo.lib.mp.model.landscape

/** What LandscapeInfo.apply committed: the keys whose values changed. */
class LandscapeInfoDelta(val keys: Set<String>)
