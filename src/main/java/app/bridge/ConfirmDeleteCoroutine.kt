/*
 * Chooses what a request about a stored pack leads to, reading the pack's details on the IO
 * dispatcher because that reads files. With no error it asks for confirmation before deletePage
 * runs. With an error and some files it shows a file summary, and otherwise it opens the viewer. A
 * pack the cache does not know ends the call without any message.
 */
package app.bridge

import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.velnetra.awo.offline.MainActivity
import pl.velnetra.awo.offline.R

private suspend fun MainActivity.confirmDelete(pageName: String) {
    val cache = cache()
    val loaded = withContext(Dispatchers.IO) {
        loadPageInfo(cache, pageName)
    } ?: return
    val error = loaded.error
    val files = loaded.files
    val info = loaded.info
    when {
        error == null -> {
            // A pack that is still loading cannot be removed yet, so only a notice is shown.
            if (cache.isLoading(pageName)) {
                showMessage(getString(R.string.label_page_loading))
                return
            }
            val dialog = AlertDialog.Builder(this)
            dialog.setTitle(info.title)
            dialog.setMessage(getString(R.string.label_remove_all_confirm, info.name))
            dialog.setPositiveButton(R.string.action_remove) { _, _ ->
                deletePage(pageName)
            }
            dialog.setNegativeButton(R.string.action_cancel, null)
            dialog.show()
        }
        files.isNotEmpty() && !cache.isLoading(pageName) -> showFilesDialog(
            savedName = pageName,
            title = info.title,
            fileCount = files.size,
            bytesTotal = files.sumOf {
                it.size
            },
            offlineName = info.name,
            rerender = true)
        else -> openViewer(loaded)
    }
}

internal class ConfirmDeleteCoroutine(private val activity: MainActivity, private val pageName: String) {
    suspend fun runAction() = activity.confirmDelete(pageName)
}
