package yo.nativeland.village.map

/** The name the animals and the mice use for the village's level set. */
typealias VillageLevelMap = VillageMap
