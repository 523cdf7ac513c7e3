package app.support

import android.net.Uri

/**
 * A pack link: `awo://pack/<id>?name=<name>&url=<pack url>[&url=…]` or `https://<host>/pack/<id>[?name=<name>]`
 * (also `http://`, for a pack server on this machine). A pack URL is the folder its `manifest.json` and
 * data files are fetched from. (PageItem in the first commit's Java is this class.)
 */
class PackRequest(@JvmField val id: String, @JvmField val name: String?, @JvmField val urls: List<String>) {

    class Exception(message: String) : java.lang.Exception(message)

    companion object {
        internal val ID = Regex("[A-Za-z0-9_-]{4,64}")

        /** Reads a pack link; throws [Exception] with the reason when it is malformed. */
        @JvmStatic
        fun parse(link: String): PackRequest {
            val text = link.trim()
            val uri = Uri.parse(text)
            val scheme = uri.scheme?.lowercase()
            if (!uri.isHierarchical) throw Exception("Not a pack link: $text")
            val request = when (scheme) {
                "awo" -> {
                    val segments = uri.pathSegments
                    if (uri.host != "pack" || segments.size != 1) throw Exception("Not a pack link: $text")
                    PackRequest(segments[0], uri.getQueryParameter("name"), uri.getQueryParameters("url"))
                }
                "https", "http" -> {
                    val segments = uri.pathSegments
                    if (segments.size != 2 || segments[0] != "pack") throw Exception("Not a pack link: $text")
                    val base = uri.buildUpon().query(null).fragment(null).build().toString()
                    PackRequest(segments[1], uri.getQueryParameter("name"), listOf(base))
                }
                else -> throw Exception("Not a pack link: $text")
            }
            if (!ID.matches(request.id)) throw Exception("Bad pack id: ${request.id}")
            if (request.urls.isEmpty()) throw Exception("The link names no pack server")
            for (url in request.urls) {
                val target = Uri.parse(url)
                if (target.scheme !in setOf("https", "http") || target.host.isNullOrEmpty()) {
                    throw Exception("Bad pack address: $url")
                }
            }
            return request
        }
    }
}
