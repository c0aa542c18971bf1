package yo.lib.mp.gl.landscape.parts.village

/** Stand-in for the village's sound library: the names of its sounds (no audio files). */
object VillageSounds {
    private val roosterSoundNames = arrayOf("village/rooster_1", "village/rooster_2", "village/rooster_3")

    fun getRoosterSoundNames(): Array<String> = roosterSoundNames
}
