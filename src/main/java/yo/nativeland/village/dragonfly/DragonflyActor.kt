package yo.nativeland.village.dragonfly

/** VillageScene2 names the dragonfly actor DragonflyActor. */
typealias DragonflyActor = Dragonfly
