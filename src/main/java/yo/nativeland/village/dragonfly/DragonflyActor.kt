package yo.nativeland.village.dragonfly

/** VillageCommands names the dragonfly actor DragonflyActor. */
typealias DragonflyActor = Dragonfly
