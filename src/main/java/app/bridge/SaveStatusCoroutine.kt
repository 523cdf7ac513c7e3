/*
 * Imports a status link off the main thread, reports whether it was newly saved and opens the
 * returned status, or shows the failure in a message.
 */
package app.bridge

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.velnetra.awo.offline.MainActivity

/**
 * Importuje link statusu w tle i pokazuje wynik zapisu.
 */
internal class SaveStatusCoroutine(private val activity: MainActivity, private val link: String) {
    suspend fun runAction() = try {
        val received = withContext(Dispatchers.IO) { activity.repository().importStatusLink(link, activity) }
        val code = received.first
        val message = if (received.second) "✓ Status rodziny zapisany offline" else "Ten lub nowszy status już jest zapisany"
        activity.showNotice(message)
        activity.openStatus(code, false)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        activity.showMessage("Nie przyjęto statusu", e.message ?: "Nieprawidłowy lub obcy link")
    }
}
