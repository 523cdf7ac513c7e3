package app.support

import org.json.JSONArray
import org.json.JSONObject

/**
 * A pack's manifest (`manifest.json`, the same JSON on the pack server and on disk):
 * `{"id", "name", "version", "revision", "createdAt", "entry", "files": {path: PackEntry}, "family", "familyKey", "statusRoutes": [url]}`.
 * [family] is the family id, [familyKey] the base64url 32-byte key, [statusRoutes] status server prefixes ending in '/'.
 */
class PackManifest(
    @JvmField val id: String,
    @JvmField val name: String?,
    @JvmField val version: Long,
    @JvmField val revision: Long,
    @JvmField val createdAt: String,
    @JvmField val entryPath: String,
    @JvmField val files: Map<String, PackEntry>,
    @JvmField val family: String?,
    @JvmField val familyKey: String?,
    @JvmField val statusRoutes: List<String>,
) {
    /** Bytes of all stored files the entries point into (each file counted once, to its furthest end). */
    val totalSize: Long
        get() = dataSizes(files).values.sum()

    fun toJson(): JSONObject {
        val list = JSONObject()
        for ((path, entry) in files) list.put(path, entry.toJson())
        return JSONObject()
            .put("id", id)
            .put("name", name)
            .put("version", version)
            .put("revision", revision)
            .put("createdAt", createdAt)
            .put("entry", entryPath)
            .put("files", list)
            .put("family", family)
            .put("familyKey", familyKey)
            .put("statusRoutes", JSONArray(statusRoutes))
    }

    companion object {
        /** Bytes each data file must hold: the furthest end of the entries stored in it. */
        @JvmStatic
        fun dataSizes(files: Map<String, PackEntry>): Map<String, Long> =
            files.values.groupBy { it.fileName }.mapValues { (_, list) -> list.maxOf { it.offset + it.length } }

        @JvmStatic
        fun fromJson(json: JSONObject): PackManifest {
            val list = json.getJSONObject("files")
            val files = LinkedHashMap<String, PackEntry>()
            for (path in list.keys()) files[path] = PackEntry.fromJson(list.getJSONObject(path))
            val routes = json.optJSONArray("statusRoutes")
            return PackManifest(
                json.getString("id"),
                if (json.isNull("name")) null else json.optString("name"),
                json.optLong("version", 1L),
                json.optLong("revision", 0L),
                json.optString("createdAt"),
                json.optString("entry", "index.html"),
                files,
                if (json.isNull("family")) null else json.optString("family"),
                if (json.isNull("familyKey")) null else json.optString("familyKey"),
                List(routes?.length() ?: 0) { routes!!.getString(it) },
            )
        }
    }
}
