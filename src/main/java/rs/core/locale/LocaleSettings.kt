package rs.core.locale

import java.util.Locale

/**
 * The app's locale. No translation tables are part of this code, so a text translates to itself.
 */
object LocaleSettings {
    private val RTL_LANGUAGES = setOf("ar", "fa", "he", "iw", "ur", "yi")

    /**
     * A locale such as "en_US"; starts as the JVM's default. Null means none is set.
     */
    private var locale: String? = Locale.getDefault().toString().ifEmpty { null }

    fun getLocale(): String? = locale

    fun setLocale(value: String?) {
        locale = value
    }

    /**
     * "en_US" or "en-US" gives "en".
     */
    fun toLanguageCode(locale: String): String = locale.substringBefore('_').substringBefore('-').lowercase()

    val isRtl: Boolean
        get() = locale?.let { toLanguageCode(it) in RTL_LANGUAGES } ?: false

    fun translate(text: String): String = text

    fun get(text: String): String = translate(text)

    fun formatHours(hours: Int): String = if (hours == 1) "1 " + get("hour") else "$hours " + get("hours")
}
