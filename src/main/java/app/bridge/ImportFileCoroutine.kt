/*
 * Imports a pack the user picked: the copy runs on the Default dispatcher inside runCatching, and
 * a stored pack's id goes on to startLoadingViewer. A failed copy and a file that is no pack each
 * show their own error.
 */
package app.bridge

import android.net.Uri
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.velnetra.awo.offline.MainActivity
import pl.velnetra.awo.offline.R

private suspend fun MainActivity.importFile(uri: Uri) {
    val result = runCatching {
        withContext(Dispatchers.Default) {
            copyImportedFile(uri)
        }
    }

    result.onFailure {
        // Cancellation is rethrown so that a cancelled import stops instead of being shown as a
        // copy failure.
        if (it is CancellationException) throw it
        showError(title = null, message = getString(R.string.error_import_copy_failed))
    }.onSuccess {
        if (it == null) {
            showError(title = null, message = getString(R.string.error_import_no_path))
        } else {
            startLoadingViewer(it, false)
        }
    }
}

internal class ImportFileCoroutine(private val activity: MainActivity, private val uri: Uri) {
    suspend fun runAction() = activity.importFile(uri)
}

/**
 * Stores the pack file behind [uri] and returns the pack's id, or null when the file is no pack.
 */
internal fun MainActivity.copyImportedFile(uri: Uri): String? =
    contentResolver.openInputStream(uri)?.use { cache().importPack(it) }
