package yo.lib.mp.model

/** Values the server may set (nothing is fetched here); a key never set reads null. */
class RemoteConfig {
    private val values = HashMap<String, String?>()

    fun getString(key: String): String? = values[key]

    fun setString(key: String, value: String?) {
        values[key] = value
    }
}
