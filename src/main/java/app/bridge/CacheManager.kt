package app.bridge

import android.content.Context
import app.camera.CameraProfileHelper
import app.support.PackEntry
import app.support.PackManifest
import app.support.PackNames
import app.support.PackRequest
import app.support.PackStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import pl.velnetra.awo.offline.AwoApp
import pl.velnetra.awo.offline.MainActivity
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipInputStream

/**
 * The packs on this device and their downloads.
 *
 * On disk (`files/packs/`): per known pack a record `<id>.json` ([PackRecord]: name, link URLs, the manifest
 * its server last announced) and, once downloaded, a folder `<id>/` holding `manifest.json` and the data files
 * its entries point into. On a pack server a pack URL is a folder holding the same `manifest.json` and data files.
 */
class CacheManager(app: AwoApp) {
    val context: Context = app
    private val root = File(app.filesDir, "packs")
    private val web = CameraProfileHelper(0)
    /**
     * SupervisorJob keeps one failed download from cancelling the others; IO suits their file and
     * network work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Ids whose download prompt prepare showed; download takes the id out to decide whether the
     * viewer opens when it ends.
     */
    private val openAfter = ConcurrentHashMap.newKeySet<String>()

    /** The list rows, newest pack first. */
    @JvmField val pagesFlow = MutableStateFlow<List<PageInfo>>(emptyList())
    /** Progress (bytes done, bytes total) of each running download. */
    @JvmField val progressMap = ConcurrentHashMap<String, DownloadProgress>()
    /** When each download's progress last reached the list (RecordSaveAction throttles by it). */
    @JvmField val lastProgressUpdate = ConcurrentHashMap<String, Long>()
    /** Running downloads by pack id. */
    @JvmField val jobs = ConcurrentHashMap<String, Job>()
    /** Known packs by id, as [refresh] last read them. */
    val pages = ConcurrentHashMap<String, PackRecord>()
    /** Download outcomes: [IdentifiedResult] when one ends, [LoadCancelled] when one is cancelled. */
    val notify = MutableSharedFlow<ItemEntry>(extraBufferCapacity = 16)
    val store = Store()
    val loader = Loader()

    /** Reads the records and stored packs again and publishes the rows. */
    @Synchronized
    fun refresh() {
        // A missing folder lists as null and gives no rows; unreadable records are dropped.
        // `<id>.json.part` and import folders do not end in ".json", so they are never read as
        // records.
        val records = root.listFiles { file -> file.isFile && file.name.endsWith(".json") }
            ?.mapNotNull { store.read(it.name.removeSuffix(".json")) }.orEmpty()
        // Drops packs whose record is gone, then puts in the rest with their new values.
        pages.keys.retainAll(records.map { it.id }.toSet())
        for (record in records) pages[record.id] = record
        pagesFlow.value = records.sortedByDescending { it.addedAt }.map { pageInfo(it) }
    }

    /**
     * Readies a pack link: remembers the pack, asks its server for the manifest and returns the id to open now,
     * or calls [onPrompt] (name, (version, size, host), whether a stored copy can be opened instead) for a pack
     * that is not stored or has a newer revision on its server, and returns null.
     */
    suspend fun prepare(request: PackRequest, onPrompt: (String, Triple<Int, Long, String>, Boolean) -> Unit): String? {
        // remember must run before checkRemote, which reads the URLs from the record. It keeps an
        // existing name, addedAt, pin and announced manifest.
        val remote = withContext(Dispatchers.IO) {
            remember(request)
            checkRemote(request.id)
        }
        refresh()
        val stored = withContext(Dispatchers.IO) { inspect(request.id) }
        val complete = stored != null && stored.error == null
        // An unreachable server opens whatever is stored. open then gives null when nothing is.
        if (remote == null || isCurrent(stored, remote)) return request.id
        openAfter += request.id
        val name = info(request.id)?.name ?: remote.name ?: request.id.take(8)
        // A non-null remote means a URL of the record answered. remember just set those URLs to
        // request.urls, so first() has one.
        onPrompt(name, Triple(remote.version.toInt(), remote.totalSize, PackNames.hostOf(request.urls.first())), complete)
        return null
    }

    /** The stored pack to show, or null when it is unknown or its stored copy is missing or incomplete. */
    suspend fun open(packId: String, openOnSuccess: Boolean): LoadResult? =
        withContext(Dispatchers.IO) { inspect(packId) }?.takeIf { it.error == null }

    /**
     * Starts downloading a pack from its server unless it runs already; without [force] a complete copy of the
     * newest revision is kept as it is. A download asked for by the download prompt opens the viewer when done.
     */
    fun download(id: String, force: Boolean) {
        // At most one running download per pack.
        if (jobs[id]?.isActive == true) return
        // Removing the id consumes it, so only this download opens the viewer.
        val open = openAfter.remove(id)
        // Started lazily so the job is in jobs before its body runs. Loader looks itself up there
        // to notice cancellation.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            // Asking for a download pins the pack.
            store.read(id)?.let { store.save(it.copy(pinned = true)) }
            val remote = checkRemote(id)
            val stored = inspect(id)
            if (!force && isCurrent(stored, remote)) {
                refresh()
                return@launch
            }
            LoadPageCoroutine(this@CacheManager, id, open).runAction()
        }
        jobs[id] = job
        job.invokeOnCompletion {
            // Removes only this job, never a newer one started for the same id.
            jobs.remove(id, job)
            lastProgressUpdate.remove(id)
            // Only a download that reported progress refreshes, so its row loses the progress bar.
            if (progressMap.remove(id) != null) refresh()
        }
        job.start()
    }

    /** Whether [stored] is a complete copy of [remote]'s revision or a newer one (of any, without [remote]). */
    private fun isCurrent(stored: LoadResult?, remote: PackManifest?): Boolean =
        stored != null && stored.error == null && stored.manifest!!.revision >= (remote?.revision ?: 0L)

    /** The row of a pack (findPage from Java). */
    @JvmName("findPage")
    fun info(id: String): PageInfo? = pagesFlow.value.firstOrNull { it.id == id }

    fun isLoading(id: String): Boolean = jobs[id]?.isActive == true

    /** Publishes a download's progress to its row. */
    fun notifyProgress(id: String) {
        val range = progressMap[id] ?: return
        RecordSaveAction(this, id, 1).invoke(range)
    }

    /** Names a pack; a blank name goes back to the pack's own. */
    fun rename(id: String, name: String) {
        val record = store.read(id) ?: return
        // A blank name becomes null, so the row falls back to the manifest's, the link's or the
        // id's.
        store.save(record.copy(name = name.trim().ifEmpty { null }))
        refresh()
    }

    /** What is stored of a pack, or null for a pack the cache does not know. */
    fun inspect(id: String): LoadResult? {
        // Without a record the pack is unknown, even if its folder exists.
        val record = store.read(id) ?: return null
        val storage = PackStorage(id, File(root, id))
        val manifest = readManifest(id)
        val files = storage.directory.listFiles { file -> file.isFile && file.name != MANIFEST }
            ?.map { StoredFile(it.name, it.length()) }.orEmpty()
        // Not downloaded means no readable manifest. Otherwise the first lacking or short data
        // file is named.
        val error = when {
            manifest == null -> "Pack ${id.take(8)} is not downloaded"
            else -> shortFile(storage.directory, manifest)?.let { "File $it is missing or short" }
        }
        return LoadResult(pageInfo(record, manifest), manifest, storage, error, files)
    }

    /** Stores a pack file (a zip of `manifest.json` and the data files); returns its id, or null when it is no pack. */
    fun importPack(input: InputStream): String? {
        root.mkdirs()
        // The ".part" name keeps refresh from reading this folder; nanoTime keeps imports running
        // at once apart.
        val staging = File(root, "import-${System.nanoTime()}.part")
        staging.mkdirs()
        try {
            ZipInputStream(input).use { zip ->
                while (true) {
                    val item = zip.nextEntry ?: break
                    // The name pattern has no slash and cannot begin with a dot, so each written
                    // file lands directly in staging. Folders and other entries are skipped.
                    if (item.isDirectory || !FILE_NAME.matches(item.name)) continue
                    File(staging, item.name).outputStream().use { zip.copyTo(it) }
                }
            }
            val manifest = try {
                PackManifest.fromJson(JSONObject(File(staging, MANIFEST).readText()))
            } catch (e: Exception) {
                // No readable manifest means no pack; finally still removes staging.
                return null
            }
            if (!PackRequest.ID.matches(manifest.id) || !manifest.files.values.all { safeName(it.fileName) }) return null
            // Every data file must be present at full size before the stored copy is touched.
            if (shortFile(staging, manifest) != null) return null
            val old = store.read(manifest.id)
            // Keeps an existing record's name, URLs and pin. A new one is pinned and has no URLs.
            store.replace(manifest.id, File(root, manifest.id), staging)
            store.save(old ?: PackRecord(manifest.id, null, emptyList(), System.currentTimeMillis(), true, null))
            refresh()
            return manifest.id
        } finally {
            // After a successful replace staging has been renamed away; otherwise this removes
            // what was unpacked.
            staging.deleteRecursively()
        }
    }

    /** Stored packs' manifests. */
    fun manifests(): List<PackManifest> = pages.keys.mapNotNull { readManifest(it) }

    /** The stored manifest of a pack, or null. */
    fun manifest(packId: String): PackManifest? = readManifest(packId)

    /**
     * A status link (`awo://status?…`): its status is imported as the clipboard's links are (the repository's
     * status-link import), then its family's stored pack is the one to open; null when the import refuses the link.
     */
    suspend fun resolveStatus(url: String, activity: MainActivity): PackRequest? {
        val repository = activity.repository()
        return withContext(Dispatchers.IO) {
            // Any failure of the import or lookup gives null.
            runCatching { repository.packIndex.findByFamily(repository.importStatusLink(url, activity).first) }.getOrNull()
                ?.let { PackRequest(it.id, it.name, store.read(it.id)?.urls.orEmpty()) }
        }
    }

    private fun remember(request: PackRequest) {
        val old = store.read(request.id)
        store.save(
            PackRecord(request.id, old?.name ?: request.name, request.urls, old?.addedAt ?: System.currentTimeMillis(),
                old?.pinned ?: false, old?.remote)
        )
    }

    /** Asks the pack's server for its manifest and records it; null when the server cannot be read. */
    private fun checkRemote(id: String): PackManifest? {
        val record = store.read(id) ?: return null
        // URLs are tried in order; the first that gives a manifest for this id with acceptable
        // file names wins.
        for (url in record.urls) {
            val manifest = try {
                // A manifest above MANIFEST_CAP is not accepted.
                val bytes = web.downloadBytes(fileUrl(url, MANIFEST), MANIFEST_CAP) { }
                PackManifest.fromJson(JSONObject(String(bytes, Charsets.UTF_8)))
            } catch (e: Exception) {
                continue
            }
            if (manifest.id != id || !manifest.files.values.all { safeName(it.fileName) }) continue
            // Recording the announcement lets rows show a newer revision and lets Loader fetch
            // that manifest.
            store.save(record.copy(remote = manifest))
            return manifest
        }
        return null
    }

    /**
     * A missing or unparsable manifest reads as not downloaded.
     */
    private fun readManifest(id: String): PackManifest? = try {
        PackManifest.fromJson(JSONObject(File(File(root, id), MANIFEST).readText()))
    } catch (e: Exception) {
        null
    }

    /** The first data file of [manifest] that [directory] lacks or holds short, or null. */
    private fun shortFile(directory: File, manifest: PackManifest): String? =
        PackManifest.dataSizes(manifest.files).entries.firstOrNull { File(directory, it.key).length() < it.value }?.key

    private fun pageInfo(record: PackRecord, manifest: PackManifest? = readManifest(record.id)): PageInfo {
        val directory = File(root, record.id)
        return PageInfo(
            record.id,
            record.name ?: manifest?.name ?: record.remote?.name ?: record.id.take(8),
            record.urls.firstOrNull().orEmpty(),
            manifest?.totalSize ?: 0L,
            manifest?.createdAt,
            manifest?.files?.size?.toLong(),
            manifest?.revision ?: 0L,
            record.pinned,
            if (manifest != null) directory.path else null,
            record.remote?.revision ?: 0L,
            progressMap[record.id],
        )
    }

    /** The pack store: records and folders, locked while a folder is swapped or deleted. */
    inner class Store {
        /** The manifest a download fetches: the one the server announced, else the stored one. */
        fun lookup(id: String): PackManifest? = read(id)?.remote ?: readManifest(id)

        /**
         * The folder path only; nothing is created.
         */
        fun entryFor(id: String) = StoreEntry(id, File(root, id))

        /** The URL a pack is downloaded from. */
        fun keyFor(id: String): String? = read(id)?.urls?.firstOrNull()

        /**
         * A missing or corrupt record reads as an unknown pack.
         */
        fun read(id: String): PackRecord? = try {
            PackRecord.fromJson(JSONObject(File(root, "$id.json").readText()))
        } catch (e: Exception) {
            null
        }

        fun save(record: PackRecord) {
            root.mkdirs()
            val file = File(root, "${record.id}.json")
            val part = File(root, "${record.id}.json.part")
            // Written beside the record and renamed over it, so a reader sees the old record or
            // the new one, never half of one.
            part.writeText(record.toJson().toString())
            if (!part.renameTo(file)) throw IOException("Cannot save pack ${record.id}")
        }

        /** Puts the folder [staging] in place of pack [id]'s stored [directory]. */
        fun replace(id: String, directory: File, staging: File) = synchronized(this) {
            // Between the delete and the rename the pack has no folder; inspect then reports it
            // not downloaded. The lock keeps two swaps from interleaving.
            directory.deleteRecursively()
            if (!staging.renameTo(directory)) throw IOException("Cannot store pack $id")
        }
    }

    /** Downloads packs. */
    inner class Loader {
        /**
         * Fetches each data file of [files] from the pack URL [key] (at most its expected size), reporting progress
         * through [progressMap] and [onProgress], then puts the folder in place of the stored one.
         */
        fun load(entry: StoreEntry, key: String?, files: Map<String, PackEntry>, onProgress: () -> Unit): LoadResult {
            val base = key ?: throw IOException("Pack ${entry.id.take(8)} has no address")
            val manifest = store.lookup(entry.id) ?: throw IOException("Pack ${entry.id.take(8)} has no manifest")
            val sizes = PackManifest.dataSizes(files)
            // For example, files of 300 and 700 bytes give a total of 1000.
            val total = sizes.values.sum()
            var done = 0L
            // Progress starts at 0 so the row shows the download before the first byte.
            progressMap[entry.id] = DownloadProgress(0L, total)
            onProgress()
            val staging = File(root, "${entry.id}.part")
            // Clears what an interrupted download of this pack left.
            staging.deleteRecursively()
            staging.mkdirs()
            try {
                for ((name, length) in sizes) {
                    val bytes = web.downloadBytes(fileUrl(base, name), length) { count ->
                        if (jobs[entry.id]?.isCancelled == true) throw CancellationException("Download cancelled")
                        done += count
                        progressMap[entry.id] = DownloadProgress(done, total)
                        onProgress()
                    }
                    // A short file aborts the download and leaves the stored copy as it was.
                    if (bytes.size < length) throw IOException("File $name has ${bytes.size} of $length bytes")
                    File(staging, name).writeBytes(bytes)
                }
                // Writes the manifest Store.lookup gave, the server's when announced.
                File(staging, MANIFEST).writeText(manifest.toJson().toString())
                store.replace(entry.id, entry.directory, staging)
            } finally {
                staging.deleteRecursively()
            }
            // Null when the record was deleted during the download.
            return inspect(entry.id) ?: throw IOException("Pack ${entry.id.take(8)} was removed")
        }
    }

    companion object {
        const val MANIFEST = "manifest.json"
        /**
         * 1 MiB, 1,048,576 bytes.
         */
        private const val MANIFEST_CAP = 1L shl 20
        /**
         * 1 to 128 letters, digits, '.', '_' or '-', not beginning with a dot.
         */
        private val FILE_NAME = Regex("[A-Za-z0-9_-][A-Za-z0-9._-]{0,127}")

        /**
         * The manifest's own name cannot be a data file, or a data file would overwrite it.
         */
        private fun safeName(name: String) = FILE_NAME.matches(name) && name != MANIFEST

        /**
         * For example, "a/b/" and "x" give "a/b/x".
         */
        private fun fileUrl(base: String, name: String) = base.trimEnd('/') + "/" + name
    }
}

/** Where a stored pack lives: [dataFile] its record, [indexFile] its manifest, [directory] its folder. */
class StoreEntry(@JvmField val id: String, @JvmField val directory: File) {
    @JvmField val indexFile = File(directory, CacheManager.MANIFEST)
    /**
     * The record sits next to the folder, as Store.read expects.
     */
    @JvmField val dataFile = File(directory.parentFile, "$id.json")
}

/**
 * A pack the cache knows: its [name] (renamed or from its link, null for the pack's own), the [urls] of its
 * link, when it was added, whether it was asked to be kept downloaded, and the manifest its server last announced.
 */
data class PackRecord(
    val id: String,
    val name: String?,
    val urls: List<String>,
    val addedAt: Long,
    val pinned: Boolean,
    val remote: PackManifest?,
) {
    /**
     * put with a null value leaves the key out; fromJson reads a missing name or remote back as
     * null.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("name", name)
        .put("urls", JSONArray(urls))
        .put("addedAt", addedAt)
        .put("pinned", pinned)
        .put("remote", remote?.toJson())

    companion object {
        fun fromJson(json: JSONObject): PackRecord {
            // A missing list gives no URLs; missing addedAt and pinned read as 0 and false.
            val urls = json.optJSONArray("urls")
            return PackRecord(
                json.getString("id"),
                if (json.isNull("name")) null else json.getString("name"),
                List(urls?.length() ?: 0) { urls!!.getString(it) },
                json.optLong("addedAt"),
                json.optBoolean("pinned"),
                json.optJSONObject("remote")?.let { PackManifest.fromJson(it) },
            )
        }
    }
}
