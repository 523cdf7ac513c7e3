package app.bridge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.velnetra.awo.offline.MainActivity

/**
 * The rename runs on the IO dispatcher because it touches stored page entries.
 */
private suspend fun MainActivity.renamePage(pageName: String, newName: String) {
    val cache = cacheManager()
    withContext(Dispatchers.IO) {
        renamePageEntry(cache, pageName, newName)
    }
}
