package app.bridge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.velnetra.awo.offline.MainActivity
import pl.velnetra.awo.offline.R

/**
 * Loads page info off the main thread; a null result means there is nothing to show, so it returns
 * silently.
 */
private suspend fun MainActivity.countPages(pageName: String, sayCount: Boolean) {
    val cache = cache()
    val loaded = withContext(Dispatchers.IO) {
        loadPageInfo(cache, pageName)
    } ?: return
    if (loaded.error != null) {
        openViewer(loaded)
        // The count is shown only for a page that loaded with an error and still has files.
        if (sayCount && loaded.files.isNotEmpty()) {
            showMessage(getString(R.string.label_file_count, loaded.files.size))
        }
    }
}

internal class CountPagesCoroutine(private val activity: MainActivity, private val pageName: String, private val sayCount: Boolean) {
    suspend fun runAction() = activity.countPages(pageName, sayCount)
}

/**
 * What is stored of a pack (null for a pack the cache does not know); reads files, so it runs off the main thread.
 */
internal fun loadPageInfo(cache: CacheManager, pageName: String): LoadResult? = cache.inspect(pageName)
