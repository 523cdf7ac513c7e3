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
    val cache = cacheManager()
    val loaded = withContext(Dispatchers.IO) {
        loadPageInfo(cache, pageName)
    } ?: return
    if (loaded.error != null) {
        openLoaded(loaded)
        // The count is shown only for a page that loaded with an error and still has files.
        if (sayCount && loaded.files.isNotEmpty()) {
            showMessage(getString(R.string.label_file_count, loaded.files.size))
        }
    }
}
