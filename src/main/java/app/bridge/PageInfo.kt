package app.bridge

/**
 * One row of the pack list: a pack the cache knows, stored or not.
 *
 * Built by [CacheManager.refresh] and, with a new [progress], by RecordSaveAction. The first eleven
 * fields are the constructor; the rest are the same values under the names the list reads:
 * [title] = [name], [url] = [source], [updated] = [createdAt], [itemCount] = [count],
 * [sizeBytes] = [size], [installed] = [path] != null, [updateCount] = 1 when the server announced a
 * newer revision ([modifiedAt]) than the stored one ([timestamp]), else 0.
 */
class PageInfo(
    /** Pack id. */
    @JvmField val id: String,
    /** Name shown for the pack: renamed, or from its manifest or link, or the first 8 characters of the id. */
    @JvmField val name: String,
    /** The pack's URL (the first of its link's URLs); empty for a pack imported from a file. */
    @JvmField val source: String,
    /** Bytes of the stored copy, 0 when none. */
    @JvmField val size: Long,
    /** The stored manifest's createdAt, null when the pack is not downloaded. */
    @JvmField val createdAt: String?,
    /** Files in the stored manifest, null when the pack is not downloaded. */
    @JvmField val count: Long?,
    /** Revision (a time in ms) of the stored copy, 0 when none. */
    @JvmField val timestamp: Long,
    /** The user asked for the pack to be kept downloaded. */
    @JvmField val pinned: Boolean,
    /** Directory of the stored copy, null when none. */
    @JvmField val path: String?,
    /** Newest revision (a time in ms) the pack's server announced, 0 when never asked. */
    @JvmField val modifiedAt: Long,
    /** Download progress (bytes done, bytes total) while a download runs, else null. */
    @JvmField val progress: DownloadProgress?,
) {
    @JvmField val title: String = name
    @JvmField val url: String = source
    @JvmField val updated: String? = createdAt
    @JvmField val itemCount: Long? = count
    @JvmField val sizeBytes: Long = size
    /**
     * Installed exactly when a stored copy has a folder.
     */
    @JvmField val installed: Boolean = path != null
    /**
     * Only installed packs can be updated. For example, stored 1000 and announced 2000 give 1; a
     * pack not downloaded gives 0.
     */
    @JvmField val updateCount: Int = if (path != null && modifiedAt > timestamp) 1 else 0
}
