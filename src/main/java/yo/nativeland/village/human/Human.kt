package yo.nativeland.village.human

/** What a human heads for when it starts an activity of its own. */
class Human {
    enum class Mode {
        /** A given target. */
        TARGET,

        /** A place it picks at random. */
        RANDOM
    }
}
