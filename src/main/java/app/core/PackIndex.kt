package app.core

import app.support.PackManifest
import java.util.Base64
import pl.velnetra.awo.offline.AwoApp

/** The stored packs by family: each family's pack, status route and key come from its manifest. */
class PackIndex(private val app: AwoApp) {
    /**
     * The first stored pack of the family wins when several share it. Only packs the cache's last
     * refresh knew are searched.
     */
    fun findByFamily(familyId: String): PackManifest? = app.appComponent.packCache.manifests().firstOrNull { it.family == familyId }

    /** The family's 32-byte key; throws when no stored pack carries one. */
    fun familyKey(familyId: String): ByteArray = Base64.getUrlDecoder().decode(checkNotNull(findByFamily(familyId)?.familyKey))

    /**
     * null when the pack is not stored or names no family.
     */
    fun familyOf(packId: String): String? = app.appComponent.packCache.manifest(packId)?.family
}
