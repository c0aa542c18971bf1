package yo.nativeland.village.animal

/** AnimalPose under the name the cat's fishing reads it by. */
typealias Pose = AnimalPose
