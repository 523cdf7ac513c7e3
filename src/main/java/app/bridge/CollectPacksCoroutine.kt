package app.bridge

import app.support.Failure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import pl.velnetra.awo.offline.MainActivity
import pl.velnetra.awo.offline.R

/**
 * Shows the cache's packs: its rows go to the list (RepoViewBinder kind 0); a finished download opens the
 * viewer when the download prompt asked for it, a failed one shows the load-failed dialog.
 */
internal class CollectPacksCoroutine(private val activity: MainActivity) {
    suspend fun runAction() {
        // Suspends until both collectors end, which happens only when this is cancelled.
        coroutineScope { startCollectors() }
    }

    private fun CoroutineScope.startCollectors() {
        val cache = activity.cache()
        launch { cache.pagesFlow.collect(RepoViewBinder(activity, 0)) }
        launch {
            cache.notify.collect { entry ->
                if (entry !is IdentifiedResult) return@collect
                if (entry.result is Failure) {
                    activity.showErrorDialog(
                        activity.getString(R.string.load_failed_title),
                        activity.getString(R.string.load_failed_body, entry.name),
                    )
                } else if (entry.flag) {
                    activity.startLoadingViewer(entry.id, true)
                }
            }
        }
    }
}
