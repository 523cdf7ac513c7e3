package app.data

import android.content.Context
import androidx.lifecycle.ViewModel
import app.bridge.ImportStatusLinkCoroutine
import app.bridge.RepoEvent
import app.core.PackIndex
import app.familystatus.StatusSyncManager
import app.support.SupportStorage
import java.io.File
import java.util.UUID
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import org.json.JSONObject
import pl.velnetra.awo.offline.AwoApp
import pl.velnetra.awo.offline.MainActivity
import relay.RelayImport
import relay.Sender

/**
 * The app's packs by family and their family status: [statuses] keeps each family's reports, [events],
 * [messages] and [relays] are what the list screen shows. Built with the application; its storage opens on
 * first use.
 */
class PackRepository(private val app: AwoApp) {
    /**
     * Opened lazily, so constructing the repository with the application reads nothing.
     */
    private val prefs by lazy { app.getSharedPreferences("family", Context.MODE_PRIVATE) }

    @JvmField
    val packIndex = PackIndex(app)

    internal val statuses by lazy {
        // Created once as 32 hex characters (a UUID without dashes) and saved; later runs read the
        // same id.
        val deviceId = prefs.getString("device", null) ?: UUID.randomUUID().toString().replace("-", "").also { prefs.edit().putString("device", it).apply() }
        StatusSyncManager(SupportStorage(packIndex, File(app.filesDir, "family")), deviceId)
    }

    /**
     * Unlimited buffers let trySend queue every item. receiveAsFlow hands each item to one
     * collector only.
     */
    private val eventChannel = Channel<RepoEvent>(Channel.UNLIMITED)
    private val messageChannel = Channel<String>(Channel.UNLIMITED)
    private val relayChannel = Channel<RelayImport>(Channel.UNLIMITED)

    /** Import results and messages for the list screen (RepoViewBinder kind 1), each shown once. */
    val events = eventChannel.receiveAsFlow()

    /** Notices for the list screen, each shown once. */
    val messages = messageChannel.receiveAsFlow()

    /** Reports relayed by other devices, each asking `ConfirmDialogCoroutine` to import it. */
    val relays = relayChannel.receiveAsFlow()

    fun post(event: RepoEvent) {
        eventChannel.trySend(event)
    }

    fun notice(message: String) {
        messageChannel.trySend(message)
    }

    fun relay(link: RelayImport) {
        relayChannel.trySend(link)
    }

    /** Applies a report of family [familyId] (queued for upload when [queue]); false when an equal or newer one is stored. */
    fun importStatus(familyId: String, report: JSONObject, payload: ByteArray, queue: Boolean): Boolean =
        statuses.applyReport(familyId, report, payload, queue)

    /** Imports a status link; gives its family id and whether the report was new. */
    @Suppress("UNCHECKED_CAST")
    fun importStatusLink(link: String, activity: MainActivity): Pair<String, Boolean> =
        ImportStatusLinkCoroutine(activity, link, null).invokeSuspend(Unit) as Pair<String, Boolean>

    /** Imports a relayed report; false, importing nothing, while its sender is not trusted. */
    fun run(link: RelayImport): Boolean {
        // An untrusted sender's report is not imported, and false is returned.
        if (findSender(link.senderId) == null) return false
        // Queued so a relayed report is uploaded too.
        importStatus(link.familyId, link.report, link.payload, true)
        return true
    }

    /**
     * A sender counts as trusted once a name is stored under "sender:<id>".
     */
    fun findSender(senderId: String): Sender? = prefs.getString("sender:$senderId", null)?.let { Sender(senderId, it) }

    fun trustSender(senderId: String, name: String) = prefs.edit().putString("sender:$senderId", name).apply()
}

/** What `MainActivity.viewModel()` gives: the application's repository. */
class RepositoryModel(@JvmField val repository: PackRepository) : ViewModel()
