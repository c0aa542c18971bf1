package yo.core

/**
 * The domain the app's servers live under: the system property "yo.domain", else the environment
 * variable YO_DOMAIN, else "localhost:8765" (the local comments server replacement's default).
 */
class CoreContext {
    fun getDomain(): String = System.getProperty("yo.domain") ?: System.getenv("YO_DOMAIN") ?: DEFAULT_DOMAIN

    companion object {
        private const val DEFAULT_DOMAIN = "localhost:8765"

        @JvmStatic
        val instance = CoreContext()
    }
}
