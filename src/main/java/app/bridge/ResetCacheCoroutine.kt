package app.bridge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.velnetra.awo.offline.MainActivity

/**
 * Removes the stored page on the IO dispatcher; the caller resumes after the files are gone.
 */
private suspend fun MainActivity.resetCache(pageName: String) {
    val cache = cacheManager()
    withContext(Dispatchers.IO) {
        removePage(cache, pageName)
    }
}
