/*
 * Robolectric tests that drive MainActivity through opening a pack link and importing a pack file,
 * against a PackServer run from a temporary directory. Before each test a two-file site is packed
 * as demo1234, version 3, and served on a free port; after each test the server stops and the tree
 * is deleted. Tests launch the activity with an intent, press dialog buttons and call settle so
 * background work and the main looper run before each check. The link test also collects the
 * cache's pages flow on an unconfined scope to record the progress rows seen while the download
 * runs.
 */
package pl.velnetra.awo.offline

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.bridge.PageInfo
import app.bridge.ScreenMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import servers.PackServer
import java.io.File
import java.nio.file.Files
import java.util.Collections

/** Opening a pack link and the pack file import from their start, against the pack server on this machine. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceWorkerController::class])
class PackJobsTest {
    /**
     * Holds the site and the packs the server serves; the import tests read pack/demo1234.zip from
     * here, so they rely on makePack writing the pack at that path.
     */
    private lateinit var root: File
    private lateinit var server: PackServer

    @Before
    fun makePack() {
        root = Files.createTempDirectory("packs").toFile()
        val site = File(root, "site").apply { mkdirs() }
        File(site, "index.html").writeText("<html><body>Demo</body></html>")
        // Second of the pack's two items, which is why the link test expects itemCount 2 once the
        // pack is installed.
        File(site, "big.bin").writeBytes(ByteArray(700_000) { it.toByte() })
        // The 3 is the version the prompt later shows as "Version 3".
        PackServer.makePack(root.toPath(), "demo1234", "Demo", 3, site.toPath())
        // Port 0 lets the system pick a free port; tests read the real port back through
        // server.url().
        server = PackServer.start(root.toPath(), 0)
    }

    @After
    fun stop() {
        server.stop()
        root.deleteRecursively()
    }

    @Test
    fun linkTrustPromptDownloadOpen() {
        // Launching with the server's link shows the trust dialog before anything is fetched.
        val activity = launch(server.link("demo1234", "Demo"))
        val host = "127.0.0.1:" + Uri.parse(server.url()).port
        val trust = dialog()
        assertEquals("Open this pack?", text(trust, androidx.appcompat.R.id.alertTitle))
        assertEquals("Demo from $host. Open only packs from people you trust.", text(trust, android.R.id.message))
        press(trust, DialogInterface.BUTTON_POSITIVE)

        // Taken before the download starts so the collector below can watch the flow from its
        // beginning.
        val cache = activity.cache()
        // The pack prompt replaces the trust dialog only after the pack details arrive in the
        // background, so the test waits for the latest dialog to change.
        settle { dialog() !== trust }
        val prompt = dialog()
        assertEquals("Demo", text(prompt, androidx.appcompat.R.id.alertTitle))
        // \Q and \E make the host's dots and colon match literally; the middle part may be any
        // non-empty text. The message is passed as the failure text so a mismatch shows it.
        assertTrue(text(prompt, android.R.id.message), text(prompt, android.R.id.message).matches(Regex("Version 3, .+, from \\Q$host\\E\\.")))
        // Last of the row's four texts; before the download it reads "Not downloaded".
        assertEquals("Not downloaded", rowTexts(activity).last())

        // Synchronized because with Dispatchers.Unconfined the collector resumes on whichever
        // thread emits, not only the test thread.
        val seen = Collections.synchronizedList(ArrayList<PageInfo>())
        val watch = CoroutineScope(Dispatchers.Unconfined)
        // Keeps only rows that carry progress, so seen holds snapshots taken during the download.
        watch.launch { cache.pagesFlow.collect { list -> list.filter { it.progress != null }.forEach { seen += it } } }
        press(prompt, DialogInterface.BUTTON_POSITIVE)
        settle { activity.screen == ScreenMode.VIEWER }
        // Cancelled so the collector stops before the back navigation changes the flow again.
        watch.cancel()

        assertEquals(ScreenMode.VIEWER, activity.screen)
        assertEquals("Demo", activity.toolbar.title)
        val total = cache.manifest("demo1234")!!.totalSize
        // Proves progress was reported before the end: some snapshot has the manifest's full total
        // and fewer bytes downloaded than that total.
        assertTrue(seen.any { it.progress!!.total == total && it.progress!!.downloaded < total })
        val row = cache.info("demo1234")!!
        // After install the progress is cleared and the two files, index.html and big.bin, are
        // counted.
        assertTrue(row.installed && row.progress == null && row.itemCount == 2L)
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        assertEquals(ScreenMode.LIST, activity.screen)
        assertEquals("Ready offline", rowTexts(activity).last())
    }

    @Test
    fun malformedLinkShowsItsError() {
        // The id "x" is refused before the url parameter matters; the dialog shows the parse
        // exception's message.
        launch("awo://pack/x?url=http%3A%2F%2F127.0.0.1%2Fpack%2Fx")
        val error = dialog()
        assertEquals("Invalid link", text(error, androidx.appcompat.R.id.alertTitle))
        assertEquals("Bad pack id: x", text(error, android.R.id.message))
    }

    @Test
    fun unreachablePackShowsLoadFailed() {
        // Built while the server runs, so the link holds a real port that refuses connections once
        // the server stops.
        val link = server.link("demo1234", "Demo")
        server.stop()
        launch(link)
        // Accepting trust makes the app try to reach the stopped server.
        press(dialog(), DialogInterface.BUTTON_POSITIVE)
        settle { text(dialog(), androidx.appcompat.R.id.alertTitle) != "Open this pack?" }
        assertEquals("Pack not loaded", text(dialog(), androidx.appcompat.R.id.alertTitle))
    }

    @Test
    fun importPickedPackFile() {
        // A null link gives an ACTION_MAIN intent, so the activity opens on the list with no pack
        // request.
        val activity = launch(null)
        shadowOf(activity).clickMenuItem(R.id.import_pack)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        val file = File(root, "pack/demo1234.zip")
        // Returns RESULT_OK with a file Uri of the zip makePack wrote, as if the user had picked
        // it.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        settle { activity.screen == ScreenMode.VIEWER }
        assertEquals(ScreenMode.VIEWER, activity.screen)
        // The pack is stored under the id read from the file itself.
        assertTrue(activity.cache().info("demo1234")!!.installed)
    }

    @Test
    fun fileThatIsNoPack() {
        val activity = launch(null)
        shadowOf(activity).clickMenuItem(R.id.import_pack)
        val picker = shadowOf(activity).nextStartedActivityForResult
        // An HTML file is not a pack, so the import fails with a message and the screen stays on
        // the list.
        val file = File(root, "site/index.html")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // No dialog was shown before the import, so any showing dialog is the import's answer.
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("The file is not a pack.", text(dialog(), android.R.id.message))
        assertEquals(ScreenMode.LIST, activity.screen)
    }

    private fun launch(link: String?): MainActivity {
        val intent = if (link == null) Intent(Intent.ACTION_MAIN) else Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // setup() runs create, start, resume and makes the activity visible before the settle.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        settle()
        return activity
    }

    /**
     * Throws if no dialog was shown or the latest one is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * A missing view gives the string "null", since toString on null yields it, so the assertion
     * fails with that text.
     */
    private fun text(dialog: AlertDialog, id: Int) = dialog.findViewById<TextView>(id)?.text.toString()

    private fun press(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        // Settling after the click lets the work the button starts run before the caller checks
        // anything.
        settle()
    }

    private fun rowTexts(activity: MainActivity): List<String> {
        // The list holds only one pack, so its first child is that pack's row.
        val row = activity.packList.getChildAt(0)
        // Each of the four raw view ids must name a TextView in the row, or findViewById returns
        // null and the call throws.
        return listOf(2131230843, 2131230799, 2131230804, 2131230895).map { row.findViewById<TextView>(it).text.toString() }
    }
}
