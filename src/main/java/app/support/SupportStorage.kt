package app.support

import app.core.PackIndex
import java.io.File

/** Where each family's status lives: its route and key from its stored pack, its file under [root]. */
class SupportStorage(private val index: PackIndex, private val root: File) {
    /** The status server prefixes (ending in '/') of a family, from its pack's `statusRoutes`. */
    class Route(@JvmField val prefixes: List<String>)

    fun familyOf(packId: String): String? = index.familyOf(packId)

    fun findRoute(familyId: String): Route? = index.findByFamily(familyId)?.let { Route(it.statusRoutes) }

    fun keyFor(familyId: String): ByteArray = index.familyKey(familyId)

    fun directoryFor(familyId: String) = PackStorage(familyId, File(root, familyId))
}
