package app.support

import org.json.JSONObject

/**
 * One file of a pack: stored in [fileName] of the pack's directory at [offset], [length] bytes, served as [contentType].
 */
class PackEntry(
    @JvmField val fileName: String,
    @JvmField val offset: Long,
    @JvmField val length: Long,
    @JvmField val contentType: String,
) {
    fun toJson(): JSONObject = JSONObject()
        .put("file", fileName)
        .put("offset", offset)
        .put("length", length)
        .put("type", contentType)

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject) = PackEntry(
            json.getString("file"),
            json.optLong("offset", 0L),
            json.getLong("length"),
            json.optString("type", "application/octet-stream"),
        )
    }
}
