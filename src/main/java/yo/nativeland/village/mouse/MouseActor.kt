package yo.nativeland.village.mouse

/** VillageCommands names the mouse actor MouseActor. */
typealias MouseActor = Mouse
