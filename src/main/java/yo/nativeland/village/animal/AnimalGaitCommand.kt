package yo.nativeland.village.animal

/** Sets an animal's gait ("walk", "run", or any other mode name such as "trot"). */
typealias AnimalGaitCommand = yo.nativeland.village.commands.SetModeCommand
