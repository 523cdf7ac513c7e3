/*
 * Runs the repository import for a relay link and refreshes the screen on both outcomes; a true
 * result ends in a notice, a false one in a dialog whose positive button calls trustSender.
 */
package app.bridge

import androidx.appcompat.app.AlertDialog
import pl.velnetra.awo.offline.MainActivity
import pl.velnetra.awo.offline.R
import relay.RelayImport

/** Import statusu z relayu; nieznany nadawca wymaga potwierdzenia zaufania. */
internal class ConfirmDialogCoroutine(private val activity: MainActivity, private val link: RelayImport) {

    suspend fun runAction() = with(activity) {
        if (repository().run(link)) {
            refresh()
            showNotice(getString(2131624030))
        } else {
            refresh()
            // Titled with the stored sender's name when that sender is found, otherwise with the
            // name carried in the link.
            AlertDialog.Builder(this)
                .setTitle(repository().findSender(link.senderId)?.name ?: link.senderName)
                .setMessage(R.string.import_relay_sender_trust_hint)
                .setPositiveButton(2131623967) { _, _ ->
                    trustSender(link)
                }
                .setNegativeButton(2131624006, null)
                .show()
        }
    }
}
