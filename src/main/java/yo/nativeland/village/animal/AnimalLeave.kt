package yo.nativeland.village.animal

/** The animals' ways of leaving: AnimalLeave.ExitOffscreenScript() is AnimalScript.ExitOffscreenScript. */
object AnimalLeave {
    @Suppress("FunctionName")
    fun ExitOffscreenScript(): AnimalScript.ExitOffscreenScript = AnimalScript.ExitOffscreenScript()
}
