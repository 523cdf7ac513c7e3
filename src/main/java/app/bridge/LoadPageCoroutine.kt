/*
 * Loads one stored pack through the cache's loader and publishes the outcome on the cache's notify
 * flow. A progressMap entry marks the pack as loading while the load runs, and refresh is called
 * when that entry is added and again when it is removed.
 */
package app.bridge

import app.support.MessageException
import java.util.concurrent.CancellationException

private suspend fun loadPage(cache: CacheManager, savedName: String, sayPages: Boolean) {
    val offline = cache.store.lookup(savedName) ?: return
    // Without any stored name the first characters of the id serve as the title.
    var title = cache.info(savedName)?.title ?: offline.name ?: savedName.take(8)
    cache.progressMap[savedName] = DownloadProgress(0L, 0L)
    cache.refresh()
    val loadResult = try {
        cache.loader.load(cache.store.entryFor(savedName),
                          cache.store.keyFor(savedName),
                          offline.files,
                          { cache.notifyProgress(savedName) })
    } catch (e: CancellationException) {
        // tryEmit does not suspend, so the notice can still be sent while the coroutine is being
        // cancelled.
        cache.notify.tryEmit(LoadCancelled(title))
        throw e
    } catch (e: Exception) {
        // Other failures become the result as a MessageException, with the exception's class name
        // used when it has no message.
        MessageException((e.message ?: e.javaClass.simpleName))
    }
    cache.progressMap.remove(savedName)
    cache.refresh()
    title = cache.info(savedName)?.title ?: title
    cache.notify.emit(IdentifiedResult(savedName, title, loadResult, sayPages))
}

internal class LoadPageCoroutine(private val cache: CacheManager, private val savedName: String, private val sayPages: Boolean) {
    suspend fun runAction() = loadPage(cache, savedName, sayPages)
}
