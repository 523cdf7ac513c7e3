package app.bridge

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import pl.velnetra.awo.offline.MainActivity

internal class CollectFlowCoroutine(private val activity: MainActivity) {
    /**
     * The list refreshes on every repository event and keeps collecting until the scope is
     * cancelled.
     */
    suspend fun runAction() = with(activity) {
        coroutineScope {
            // A relayed report asks ConfirmDialogCoroutine; each event is then shown by RepoViewBinder kind 1.
            launch { repository().relays.collect { ConfirmDialogCoroutine(activity, it).runAction() } }
            repository().events.collect { refresh(); RepoViewBinder(activity, 1).onEvent(it) }
        }
    }
}
