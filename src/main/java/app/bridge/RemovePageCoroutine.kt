/*
 * Cancels and waits for any running job for a pack, then deletes its files under the store's lock
 * and refreshes the list.
 */
package app.bridge

internal suspend fun removePage(cache: CacheManager, pageId: String) {
    cache.jobs[pageId]?.run {
        cancel()
        join()
    }
    synchronized(cache.store) {
        val entry = cache.store.entryFor(pageId)
        entry.dataFile.delete()
        entry.indexFile.delete()
        entry.directory.deleteRecursively()
    }
    cache.pages -= pageId
    cache.refresh()
}
