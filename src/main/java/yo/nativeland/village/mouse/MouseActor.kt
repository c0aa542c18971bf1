package yo.nativeland.village.mouse

/** VillageScene2 names the mouse actor MouseActor. */
typealias MouseActor = Mouse
