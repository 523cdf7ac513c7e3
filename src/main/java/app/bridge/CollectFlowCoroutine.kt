package app.bridge

import pl.velnetra.awo.offline.MainActivity

internal class CollectFlowCoroutine(private val activity: MainActivity) {
    /**
     * The list refreshes on every repository event and keeps collecting until the scope is
     * cancelled.
     */
    suspend fun runAction() = with(activity) { repository().events.collect { refresh() } }
}
