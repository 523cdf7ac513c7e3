/*
 * Runs RepoStartupCoroutine each time the activity reaches STARTED, cancelling it whenever the
 * activity drops below STARTED.
 */
package app.bridge

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import pl.velnetra.awo.offline.MainActivity

internal class LifecycleCoroutine(private val activity: MainActivity) {
    suspend fun runAction() = with(activity) { lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) { RepoStartupCoroutine(activity, this).runAction() } }
}
