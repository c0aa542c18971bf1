package yo.nativeland.village.human

/** The walking villager, as grandpa's mushroom scene names the human actor. */
typealias Villager = HumanActor
