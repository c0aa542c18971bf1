package yo.sqldelight

/**
 * The record of a file (or dir) under filesDir/appdata: its relative [path] and when it expires, as GMT ISO-8601
 * text ("2026-01-31T12:00:00Z").
 */
data class AppdataFileEntity(
    val path: String,
    val expirationTime: String,
)
