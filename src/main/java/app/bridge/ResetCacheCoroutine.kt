/*
 * Runs removePage for one pack on the IO dispatcher, so its wait for the job and its file
 * deletions stay off the main thread.
 */
package app.bridge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.velnetra.awo.offline.MainActivity

private suspend fun MainActivity.resetCache(pageName: String) {
    val cache = cache()
    withContext(Dispatchers.IO) {
        removePage(cache, pageName)
    }
}

internal class ResetCacheCoroutine(private val activity: MainActivity, private val pageName: String) {
    suspend fun runAction() = activity.resetCache(pageName)
}
