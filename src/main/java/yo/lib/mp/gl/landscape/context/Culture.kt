package yo.lib.mp.gl.landscape.context

/** Which tradition the landscape follows: chosen from the location's country. */
enum class Culture {
    RUSSIA, WEST;

    companion object {
        /** Russia and the countries around it that share its holidays follow RUSSIA. */
        private val RUSSIAN_COUNTRIES = setOf("RU", "BY", "KZ")

        fun forCountry(countryCode: String?): Culture =
            if (countryCode != null && countryCode.uppercase() in RUSSIAN_COUNTRIES) RUSSIA else WEST
    }
}

/** The culture under the names the callers read it by. */
typealias Region = Culture
typealias WorldSide = Culture
typealias Country = Culture
