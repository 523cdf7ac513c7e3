/*
 * Shows each message from the repository's messages flow as a notice while collecting.
 */
package app.bridge

import pl.velnetra.awo.offline.MainActivity

internal class CollectStateCoroutine(private val activity: MainActivity) {
    suspend fun runAction() = with(activity) {
        repository().messages.collect { message -> showNotice(message) }
    }
}
