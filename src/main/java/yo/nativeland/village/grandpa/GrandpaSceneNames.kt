package yo.nativeland.village.grandpa

/** The names the village's commands start these scenes by. */
typealias GrandpaSnowmanScript = SnowmanScene
typealias GrandpaSunbatheScript = GrandpaSunbathe
typealias GrandpaWorkoutScript = GrandpaWorkout
typealias GrandpaFigureSkateScript = GrandpaIceSkating
