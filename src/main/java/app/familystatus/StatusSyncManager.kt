/*
 * Keeps each family's status reports in a JSON file, queues this phone's own reports as sealed
 * bytes and syncs them with the family's server routes. createEvent numbers and seals a new
 * report, and applyReport merges it into the per-actor-and-device map. The sync uploads each
 * queued event, drops it once the server acknowledges it, then merges the downloaded feed. Reads
 * and writes of the file go through methods locked on this instance, but the network requests run
 * outside that lock. Every path ends by passing a feed built by buildStatusFeed to the caller.
 */
package app.familystatus

import app.bridge.SaveEntryContinuation
import app.support.CryptoUtils
import app.support.FileIO
import app.support.ReportCodec
import app.support.ResultCallback
import app.support.SupportStorage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

internal class StatusSyncManager(private val storage: SupportStorage, private val deviceId: String) {
    /**
     * Family keys with a sync running; a second sync for the same key returns at once and never
     * calls its callback.
     */
    private val inFlightKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * SupervisorJob keeps one failed launch from cancelling other launches in this scope.
     */
    private val syncScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Synchronized
    fun buildStatusFeed(key: String, message: String): JSONObject {
        val status = loadStatus(key)
        val array = JSONArray()
        val reports = status.getJSONObject("reports")
        reports.keys().forEach { id -> array.put(reports.getJSONObject(id)) }
        return JSONObject()
            .put("type", "status")
            .put("reports", array)
            .put("pending", status.getJSONObject("queue").length())
            .put("message", message)
    }

    @Synchronized
    fun createEvent(key: String, payload: JSONObject): Pair<JSONObject, ByteArray> {
        val status = loadStatus(key)
        // optLong gives 0 when the field is missing, so the first event gets seq 1.
        val sequence = status.optLong("seq") + 1
        status.put("seq", sequence)
        // applyReport reloads the file itself, so the new counter is saved before the call.
        saveStatus(key, status)
        val report = JSONObject()
            .put("v", 1)
            .put("event", UUID.randomUUID().toString().replace("-", ""))
            .put("device", deviceId)
            .put("seq", sequence)
            .put("at", System.currentTimeMillis())
            .put("actor", payload.getString("actor"))
            .put("home", payload.getString("home"))
            .put("name", payload.getString("name"))
            .put("mode", payload.getString("mode"))
            .put("tasks", payload.getJSONArray("tasks"))
        val cipher = ReportCodec.seal(key, storage.keyFor(key), report)
        applyReport(key, report, cipher, queueIfOffline = true)
        return Pair(report, cipher)
    }

    @Synchronized
    fun applyReport(key: String, report: JSONObject, cipher: ByteArray, queueIfOffline: Boolean): Boolean {
        val status = loadStatus(key)
        val reports = status.getJSONObject("reports")
        // Keying by actor and device keeps only the newest report from each pair.
        val mapKey = "${report.getString("actor")}:${report.getString("device")}"
        val previous = reports.optJSONObject(mapKey)
        if (previous != null && previous.getLong("seq") >= report.getLong("seq")) return false
        reports.put(mapKey, report)
        if (queueIfOffline) {
            // A newer report supersedes the older one's upload, so at most one event per actor and
            // device waits in the queue. Removing an event that was already sent does nothing.
            if (previous != null) status.getJSONObject("queue").remove(previous.getString("event"))
            status.getJSONObject("queue").put(
                report.getString("event"),
                Base64.getUrlEncoder().withoutPadding().encodeToString(cipher),
            )
        }
        // This phone's own reports, restored from a server after the file was lost, keep its next seq above theirs.
        if (report.getString("device") == deviceId) status.put("seq", maxOf(status.optLong("seq"), report.getLong("seq")))
        saveStatus(key, status)
        return true
    }

    fun syncStatuses(key: String, callback: ResultCallback) {
        // The key is released in the finally block, including when the route check below fails.
        if (!inFlightKeys.add(key)) return
        try {
            val baseUrls = storage.findRoute(key)?.prefixes ?: emptyList()
            // With no route prefixes this throws, and the catch replies with that failure's
            // message.
            require(baseUrls.isNotEmpty())
            // The queue is read once under the lock; reports queued after this point wait for the
            // next sync.
            val queued = synchronized(this) { loadStatus(key).getJSONObject("queue") }
            queued.keys().forEach { eventId ->
                val accepted = baseUrls.any { baseUrl ->
                    runCatching {
                        val data = Base64.getUrlDecoder().decode(queued.getString(eventId))
                        val response = String(
                            CryptoUtils.decrypt(
                                storage.keyFor(key),
                                CryptoUtils.derive(key, "status-ack-v1"),
                                requestBytes("${baseUrl}status", data),
                            ),
                            Charsets.UTF_8,
                        )
                        val ack = JSONObject(response)
                        // The decrypted answer must echo this event id and accept it, or the next
                        // URL is tried.
                        require(ack.getString("event") == eventId && ack.getBoolean("accepted"))
                        true
                    }.getOrDefault(false)
                }
                if (accepted) synchronized(this) {
                    val status = loadStatus(key)
                    status.getJSONObject("queue").remove(eventId)
                    saveStatus(key, status)
                } else {
                    // If no URL accepts one event, the sync stops there, leaving that event and
                    // any later ones queued and skipping the feed download.
                    throw IllegalStateException("Serwer niedostępny — status czeka w telefonie.")
                }
            }
            // The first URL whose GET answer decrypts and parses as JSON supplies the feed.
            val feed = baseUrls.firstNotNullOfOrNull { baseUrl ->
                runCatching {
                    val response = String(
                        CryptoUtils.decrypt(
                            storage.keyFor(key),
                            CryptoUtils.derive(key, "status-feed-v1"),
                            requestBytes("${baseUrl}status", null),
                        ),
                        Charsets.UTF_8,
                    )
                    JSONObject(response)
                }.getOrNull()
            } ?: throw IllegalArgumentException("Serwer niedostępny. Zachowano ostatnie statusy.")
            val reports = feed.getJSONArray("reports")
            // Feeds with more than 200 reports are rejected as a whole, before anything is merged.
            require(reports.length() <= 200)
            // Downloaded reports carry an empty cipher and are never queued; stale ones are
            // dropped by the seq check.
            for (index in 0 until reports.length()) applyReport(key, ReportCodec.status(reports.getJSONObject(index)), ByteArray(0), false)
            callback.onResult(buildStatusFeed(key, "✓ Statusy zsynchronizowane"))
        } catch (failure: Exception) {
            // A failure with no message gives an empty message.
            callback.onResult(buildStatusFeed(key, failure.message.orEmpty()))
        } finally {
            inFlightKeys.remove(key)
        }
    }

    /**
     * The page's status actions for the family of pack [packId]: statusSave stores and queues the
     * message's report, statusLoad and statusSave answer with the stored feed, statusSync runs
     * [syncStatuses] off the main thread; each feed goes to [reply].
     */
    fun syncStatuses(message: JSONObject, packId: String, reply: (JSONObject) -> Unit) {
        // Throws to the caller, with no reply, when the pack has no family.
        val key = checkNotNull(storage.familyOf(packId))
        when (message.getString("action")) {
            "statusSave" -> {
                createEvent(key, message)
                reply(buildStatusFeed(key, ""))
            }
            "statusLoad" -> reply(buildStatusFeed(key, ""))
            else -> syncScope.launch { SaveEntryContinuation(this@StatusSyncManager, key, ResultCallback(reply), null).invokeSuspend(Unit) }
        }
    }

    /**
     * A missing or unreadable file gives a fresh empty state. The next save then overwrites
     * whatever was there.
     */
    private fun loadStatus(key: String): JSONObject = runCatching {
        JSONObject(File(storage.directoryFor(key).directory, "family-status.json").readText())
    }.getOrElse {
        JSONObject().put("seq", 0).put("reports", JSONObject()).put("queue", JSONObject())
    }

    private fun saveStatus(key: String, status: JSONObject) {
        FileIO.write(File(storage.directoryFor(key).directory, "family-status.json"), status.toString().toByteArray(Charsets.UTF_8))
    }

    private companion object {
        // POSTs the body when one is given, otherwise GETs; the response is capped at 8 MiB.
        private fun requestBytes(url: String, body: ByteArray?): ByteArray {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = 5000
                connection.readTimeout = 10000
                // Redirects are not followed, so a 3xx status fails the check below.
                connection.instanceFollowRedirects = false
                if (body != null) {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/octet-stream")
                    connection.setFixedLengthStreamingMode(body.size)
                    connection.outputStream.use { it.write(body) }
                }
                require(connection.responseCode == 200) { "HTTP ${connection.responseCode}" }
                return connection.inputStream.use { input ->
                    val output = ByteArrayOutputStream()
                    val buffer = ByteArray(16384)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        // The size is checked before each write, so a body of exactly 8 MiB passes
                        // and one more byte fails.
                        require(output.size() + read <= 8388608)
                        output.write(buffer, 0, read)
                    }
                    output.toByteArray()
                }
            } finally {
                connection.disconnect()
            }
        }
    }
}
