/*
 * Robolectric tests of family status: reports saved, loaded and synced from the pack page's
 * bridge, status links, repository events shown by MainActivity, and the rules the status store
 * keeps on seq order, the upload queue, acks and feed size. Each test stores family pack fam1 with
 * one 32-byte key, shared with StatusServer or with a JDK HttpServer that seals answers through
 * CryptoUtils. report builds the report JSON every test uses, and stops collects each server's
 * stop for the @After. Sync results are read through the callback in sync or by polling the
 * viewer's last reply in awaitReply.
 */
package pl.velnetra.awo.offline

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.bridge.ImportEvent
import app.bridge.MessageEvent
import app.bridge.ScreenMode
import app.core.ImportConflict
import app.core.ImportFailure
import app.core.ImportSuccess
import app.support.CryptoUtils
import app.support.PackManifest
import app.support.ReportCodec
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.Base64
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pl.velnetra.awo.offline.StoredPack.awaitViewer
import pl.velnetra.awo.offline.StoredPack.lastReply
import relay.RelayImport
import servers.StatusServer

@RunWith(RobolectricTestRunner::class)
class StatusTest {
    /**
     * A getter, so each use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as AwoApp
    /**
     * Shared by the stored pack and both servers; sealing and opening only match while all three
     * use it.
     */
    private val key = ByteArray(32) { it.toByte() }
    private val stops = mutableListOf<() -> Unit>()

    /**
     * Runs every stop registered by the test, including the fake servers'.
     */
    @After
    fun stop() = stops.forEach { it() }

    /** Family status: the pack page's statusSave, statusLoad and statusSync, against the status server and without it. */
    @Test
    @Config(shadows = [ShadowServiceWorkerController::class])
    fun statusFromThePackPage() {
        // Started on a free port with fam1 mapped to the key; its stop is registered at once.
        val server = StatusServer(0, mapOf("fam1" to key)).also { it.start(); stops += it::stop }
        storeFamilyPack(server.route("fam1"))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The viewer is needed to send commands through its JS bridge.
        controller.get().startLoadingViewer("pack1234", true)
        val viewer = awaitViewer(controller).get().viewer!!
        // Sends a mama report with the given action straight to the bridge, as the page would.
        fun page(action: String) = viewer.jsBridge.handleCommand(JSONObject(report("mama", "").put("action", action).toString()))
        page("statusSave")
        // A save queues one upload until a sync sends it.
        assertEquals(1, lastReply(viewer).getInt("pending"))
        page("statusLoad")
        assertEquals("mama", lastReply(viewer).getJSONArray("reports").getJSONObject(0).getString("actor"))
        // Another phone's newer report waits on the server.
        val post = URL(server.route("fam1") + "status").openConnection() as HttpURLConnection
        post.doOutput = true
        post.outputStream.use { it.write(ReportCodec.seal("fam1", key, report("tata", "d2"))) }
        assertEquals(200, post.responseCode)
        page("statusSync")
        // After a sync the queue is empty and both reports, mama's and tata's, are in the feed.
        var feed = awaitReply(viewer, "✓ Statusy zsynchronizowane")
        assertEquals(0, feed.getInt("pending"))
        assertEquals(2, feed.getJSONArray("reports").length())
        // With the server down, the next save stays queued and the feed keeps the two reports it
        // had.
        server.stop()
        page("statusSave")
        page("statusSync")
        feed = awaitReply(viewer, "Serwer niedostępny — status czeka w telefonie.")
        assertEquals(1, feed.getInt("pending"))
        assertEquals(2, feed.getJSONArray("reports").length())
    }

    /** Status links: a status link by intent, scan or the clipboard dialog; the import's checks refuse it at the scheme test. */
    @Test
    fun statusLinksRunToTheirResult() {
        val link = "awo://status?v=1"
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        // An https status link from a scan shows no dialog and leaves the list screen.
        activity.onScanned("https://example.org/awo-status#v=1")
        settle()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(ScreenMode.LIST, activity.screen)
        (activity.getSystemService(ClipboardManager::class.java)).setPrimaryClip(ClipData.newPlainText("link", " $link"))
        activity.findViewById<Button>(R.id.cachedButton).performClick()
        val input = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(link, editText(input.window!!.decorView)!!.text.toString())
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { ShadowDialog.getLatestDialog() !== input }
        assertEquals("Nie przyjęto statusu", title())
        // "Failed requirement." is the message of Kotlin's require without its own text, so the
        // refusal comes from a require check.
        assertEquals("Failed requirement.", text(android.R.id.message))
    }

    /** Repository events: repository messages and import results show; a relayed report from an unknown sender asks first. */
    @Test
    fun repositoryEventsShow() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val repository = activity.repository()
        // The 3 is the version the success message names.
        val manifest = PackManifest("pack1234", "Mapa", 3, 1, "2024-05-01T10:00:00Z", "index.html", emptyMap(), null, null, emptyList())
        repository.post(MessageEvent("Paczka gotowa"))
        settle()
        assertEquals("Paczka gotowa", text(android.R.id.message))
        // ImportSuccess(manifest, 0, 0) is shown as a pack already stored.
        repository.post(ImportEvent(ImportSuccess(manifest, 0, 0), "pack1234", false, "Mapa"))
        settle()
        assertEquals("Mapa version 3 is already stored.", text(android.R.id.message))
        // ImportConflict(manifest, 2, 3) asks to replace stored version 2 with version 3.
        repository.post(ImportEvent(ImportConflict(manifest, 2, 3), "pack1234", false, "Mapa"))
        settle()
        assertTrue(text(android.R.id.message).startsWith("Replace the stored version 2 with version 3 of "))
        repository.post(ImportEvent(ImportFailure("Brak miejsca"), "pack1234", false, "Mapa"))
        settle()
        assertEquals("Import failed", title())
        assertEquals("Brak miejsca", text(android.R.id.message))
        // A notice shows a toast, not a dialog.
        repository.notice("Zapisano")
        settle()
        assertEquals("Zapisano", ShadowToast.getTextOfLatestToast())
        // The report's device d2 has no known sender yet, so the import asks first; the dialog
        // title is the report's name "Tata".
        repository.relay(RelayImport("fam1", report("tata", "d2"), ByteArray(0)))
        settle()
        assertEquals("Tata", title())
        assertNull(repository.findSender("d2"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("Status imported.", ShadowToast.getTextOfLatestToast())
        assertEquals("Tata", repository.findSender("d2")!!.name)
        assertEquals(1, repository.statuses.buildStatusFeed("fam1", "").getJSONArray("reports").length())
    }

    /** A report replaces the stored one of its actor and device only with a higher seq. */
    @Test
    fun reportsAreOrderedBySeqPerActorAndDevice() {
        val statuses = app.repository.statuses
        // Traced: seq 2 from d1 is new, so it is stored; the same seq or a lower one is refused;
        // device d2 is a separate key, so its seq 1 is stored. The feed then lists seq 2 and 1.
        assertTrue(statuses.applyReport("fam1", report("mama", "d1", 2), ByteArray(0), false))
        assertFalse(statuses.applyReport("fam1", report("mama", "d1", 2), ByteArray(0), false))
        assertFalse(statuses.applyReport("fam1", report("mama", "d1", 1), ByteArray(0), false))
        assertTrue(statuses.applyReport("fam1", report("mama", "d2", 1), ByteArray(0), false))
        val reports = statuses.buildStatusFeed("fam1", "").getJSONArray("reports")
        assertEquals(listOf(2L, 1L), List(reports.length()) { reports.getJSONObject(it).getLong("seq") })
    }

    /** A newer local report replaces the queued upload of its actor and device. */
    @Test
    fun onePendingUploadPerActorAndDevice() {
        // This test never syncs, so the route is never contacted.
        storeFamilyPack("http://127.0.0.1:9/")
        val statuses = app.repository.statuses
        statuses.createEvent("fam1", report("mama", ""))
        // Two reports from mama on the same device leave one queued upload; tata's adds a second.
        statuses.createEvent("fam1", report("mama", ""))
        assertEquals(1, statuses.buildStatusFeed("fam1", "").getInt("pending"))
        statuses.createEvent("fam1", report("tata", ""))
        assertEquals(2, statuses.buildStatusFeed("fam1", "").getInt("pending"))
    }

    /** After the status file is lost, this phone's reports restored by a sync leave its next report numbered past them and queued. */
    @Test
    fun reportsAfterRestoringOwnReportsAreQueued() {
        val statuses = app.repository.statuses
        val feed = JSONObject().put("reports", org.json.JSONArray())
        // The feed object is held by the server, so reports put into it later are served too.
        storeFamilyPack(fakeServer({ JSONObject() }, feed))
        // The device id assigned to this phone's reports.
        val device = statuses.createEvent("fam1", report("mama", "")).first.getString("device")
        // Deletes the stored status file wherever it lies under filesDir.
        app.filesDir.walk().first { it.name == "family-status.json" }.delete()
        // The server now returns this phone's own earlier report, numbered 5.
        feed.getJSONArray("reports").put(report("mama", device, 5))
        assertEquals("✓ Statusy zsynchronizowane", sync().getString("message"))
        statuses.createEvent("fam1", report("mama", ""))
        // The report made after the restore is queued, so it was numbered past 5 rather than
        // treated as old.
        assertEquals(1, statuses.buildStatusFeed("fam1", "").getInt("pending"))
    }

    /** Only an ack naming the queued event and accepting it drops it from the queue. */
    @Test
    fun onlyAMatchingAckDropsTheQueuedEvent() {
        val statuses = app.repository.statuses
        // Read by the server lambda on each request, so reassigning it changes the next answer.
        var ack = JSONObject()
        storeFamilyPack(fakeServer({ ack }, JSONObject().put("reports", org.json.JSONArray())))
        val event = statuses.createEvent("fam1", report("mama", "")).first.getString("event")
        // An ack for another event and a refusal of this event both leave the event queued.
        for (answer in listOf(JSONObject().put("event", "other").put("accepted", true), JSONObject().put("event", event).put("accepted", false))) {
            ack = answer
            assertEquals("Serwer niedostępny — status czeka w telefonie.", sync().getString("message"))
            assertEquals(1, sync().getInt("pending"))
        }
        ack = JSONObject().put("event", event).put("accepted", true)
        assertEquals(0, sync().getInt("pending"))
    }

    /** A feed of more than 200 reports is refused whole; 200 are applied. */
    @Test
    fun feedsOverTwoHundredReportsAreRefused() {
        val reports = org.json.JSONArray()
        // 201 reports from actors a0 to a200, all on device d with seq 1.
        repeat(201) { reports.put(report("a$it", "d", 1)) }
        val feed = JSONObject().put("reports", reports)
        storeFamilyPack(fakeServer({ JSONObject() }, feed))
        assertEquals("Failed requirement.", sync().getString("message"))
        assertEquals(0, sync().getJSONArray("reports").length())
        // Removing the last one leaves 200, which are all applied.
        reports.remove(200)
        assertEquals(200, sync().getJSONArray("reports").length())
    }

    private fun sync(): JSONObject {
        var result: JSONObject? = null
        // Relies on the callback having run before syncStatuses returns; otherwise the !! below
        // throws.
        app.repository.statuses.syncStatuses("fam1") { result = it }
        return result!!
    }

    /**
     * The event id joins actor, device and seq, so report("mama", "d1", 2) gets "emamad12"; name
     * capitalizes the actor, "mama" becoming "Mama".
     */
    private fun report(actor: String, device: String, seq: Long = 1) = JSONObject()
        .put("v", 1).put("event", "e$actor$device$seq").put("device", device).put("seq", seq).put("at", 1L)
        .put("actor", actor).put("home", "dom").put("name", actor.replaceFirstChar { it.uppercase() })
        .put("mode", "ok").put("tasks", org.json.JSONArray())

    /** Stores pack1234 of family fam1 (its key [key], its status route [route]) the way the cache keeps a downloaded pack. */
    private fun storeFamilyPack(route: String) {
        // The key is passed base64url-encoded, with the route as the pack's only status route.
        StoredPack.store("<html></html>", "Rodzina", 1, "fam1", Base64.getUrlEncoder().encodeToString(key), listOf(route))
        // Makes the cache pick up the pack stored behind its back.
        app.appComponent.packCache.refresh()
    }

    /** A status server that answers every upload with [ack] and serves [feed], sealed as the app seals; gives its route. */
    private fun fakeServer(ack: () -> JSONObject, feed: JSONObject): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            exchange.requestBody.readAllBytes()
            // A POST is an upload and gets the ack under label status-ack-v1; any other method
            // gets the feed under status-feed-v1.
            val (label, body) = if (exchange.requestMethod == "POST") "status-ack-v1" to ack() else "status-feed-v1" to feed
            val sealed = CryptoUtils.encrypt(key, CryptoUtils.derive("fam1", label), body.toString().toByteArray())
            exchange.sendResponseHeaders(200, sealed.size.toLong())
            exchange.responseBody.use { it.write(sealed) }
        }
        server.start()
        stops += { server.stop(0) }
        return "http://127.0.0.1:${server.address.port}/"
    }

    private fun awaitReply(viewer: app.bridge.OfflineWebController, message: String): JSONObject {
        // Polls up to 500 times at 10 ms, about five seconds, then fails naming the awaited
        // message.
        repeat(500) {
            val reply = lastReply(viewer)
            if (reply.optString("message") == message) return reply
            Thread.sleep(10)
        }
        error("no reply \"$message\"")
    }

    /**
     * Depth-first search for the first EditText under the view.
     */
    private fun editText(view: View): EditText? = view as? EditText
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { editText(group.getChildAt(it)) } }

    private fun title() = text(androidx.appcompat.R.id.alertTitle)

    /**
     * Throws if no dialog was shown or it lacks that view.
     */
    private fun text(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()
}
