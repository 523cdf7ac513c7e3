package app.bridge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.velnetra.awo.offline.MainActivity

/**
 * The rename runs on the IO dispatcher because it touches stored page entries.
 */
private suspend fun MainActivity.renamePage(pageName: String, newName: String) {
    val cache = cache()
    withContext(Dispatchers.IO) {
        renamePageEntry(cache, pageName, newName)
    }
}

internal class RenamePageCoroutine(private val activity: MainActivity, private val pageName: String, private val newName: String) {
    suspend fun runAction() = activity.renamePage(pageName, newName)
}

/**
 * Stores the new name of a pack and refreshes the list; a blank name goes back to the pack's own.
 */
internal fun renamePageEntry(cache: CacheManager, pageName: String, newName: String) = cache.rename(pageName, newName)
