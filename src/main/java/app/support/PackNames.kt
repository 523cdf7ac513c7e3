package app.support

import android.net.Uri

/**
 * Names shown for packs.
 */
object PackNames {
    /** The host (with a port other than the default) a pack URL points at. */
    @JvmStatic
    fun hostOf(url: String): String {
        val uri = Uri.parse(url)
        val host = uri.host ?: return url
        return if (uri.port == -1) host else "$host:${uri.port}"
    }
}
