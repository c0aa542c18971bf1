package yo.nativeland.village.pig

/** The village (arena, Grandpa, TractorScript, CowIceSkating) names the pig actor PigActor. */
typealias PigActor = Pig
