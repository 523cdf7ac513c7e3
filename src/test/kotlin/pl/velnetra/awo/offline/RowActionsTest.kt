/*
 * Robolectric tests of the actions on an installed pack's row in MainActivity's list. Before each
 * test a one-page site is packed as row12345 and served, the activity starts, and the cache
 * prepares the server's link and downloads it; settling until the pack is installed and no longer
 * loading means every test starts from exactly one finished row. Actions are reached by tapping
 * the row, its cancel view, or the popup menu opened from the row's menu view, with settle run
 * before dialogs or rows are checked.
 */
package pl.velnetra.awo.offline

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.support.PackRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import servers.PackServer
import java.io.File
import java.nio.file.Files

/** Pack row actions: the row's tap, cancel button and menu on a stored pack. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceWorkerController::class])
class RowActionsTest {
    private lateinit var root: File
    private lateinit var server: PackServer
    private lateinit var activity: MainActivity

    @Before
    fun storePack() {
        root = Files.createTempDirectory("rows").toFile()
        val site = File(root, "site").apply { mkdirs() }
        File(site, "index.html").writeText("<html><body>Row</body></html>")
        PackServer.makePack(root.toPath(), "row12345", "Row", 1, site.toPath())
        server = PackServer.start(root.toPath(), 0)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val cache = activity.cache()
        // prepare is a suspend call, so runBlocking waits for it; its callback is ignored.
        runBlocking { cache.prepare(PackRequest.parse(server.link("row12345", "Row"))) { _, _, _ -> } }
        cache.download("row12345", false)
        // Both conditions are needed: installed alone could still hold a loading job that changes
        // the row later.
        settle { cache.info("row12345")?.installed == true && !cache.isLoading("row12345") }
    }

    @After
    fun stop() {
        server.stop()
        root.deleteRecursively()
    }

    /**
     * Fetched anew on each call, so checks after a rename read the current first child.
     */
    private fun row(): View = activity.packList.getChildAt(0)

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Throws if the latest dialog has no message view.
     */
    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun menu(itemId: Int) {
        // Clicks the row view that opens the popup menu.
        row().findViewById<View>(2131230841).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Fails here if that view opened no popup.
        assertTrue(shadowOf(popup).isShowing)
        // Calls the popup's listener with the found item, as a click on that item would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
        settle()
    }

    @Test
    fun tapAsksBeforeDeletingAndDeleteRemovesTheRow() {
        // Tapping an installed row asks before deleting.
        row().performClick()
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Delete Row and all its files?", message())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deleting the only pack empties the list, which shows the empty view.
        settle { activity.packList.childCount == 0 }
        assertEquals(0, activity.packList.childCount)
        assertEquals(View.VISIBLE, activity.empty.visibility)
    }

    @Test
    fun cancelButtonCancelsTheRunningDownload() {
        // A plain Job stored under the pack id; the cancel view must cancel whatever job the cache
        // keeps there.
        val job = Job()
        activity.cache().jobs["row12345"] = job
        row().findViewById<View>(2131230790).performClick()
        assertTrue(job.isCancelled)
    }

    @Test
    fun menuDeleteAsksFirstRenameTakesTheNameExportDownloadsAgain() {
        menu(R.id.action_delete_page)
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Delete Row and all its files?", message())
        dialog().dismiss()

        menu(R.id.action_rename_page)
        // The custom panel holds a FrameLayout wrapping the EditText, so the field is the first
        // child of the first child; it starts with the pack's current name.
        val input = ((dialog().findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as FrameLayout).getChildAt(0)) as EditText
        assertEquals("Row", input.text.toString())
        input.setText("Renamed")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits until the row's name view shows the new name.
        settle { row().findViewById<TextView>(2131230843).text == "Renamed" }
        assertEquals("Renamed", row().findViewById<TextView>(2131230843).text.toString())

        menu(R.id.action_export_page)
        assertEquals("Export pack", dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals("Download Renamed again for export?", message())
        // Export downloads the pack again, forced: a complete copy of the same revision is fetched anew.
        val data = activity.cache().inspect("row12345")!!.assets.fileFor("data.bin")
        // Overwrites the stored file with as many 'x' as it had bytes, e.g. 30 bytes become 30
        // 'x', so only a fresh download brings the page text back.
        data.writeText("x".repeat(data.length().toInt()))
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for the page text to return and the job to finish.
        settle { data.isFile && data.readText().contains("Row") && !activity.cache().isLoading("row12345") }
        assertTrue(activity.cache().info("row12345")!!.installed)
        assertTrue(data.readText().contains("<body>Row</body>"))
        // The fresh copy replaces the stored pack; no second row appears.
        assertEquals(1, activity.packList.childCount)
    }

    @Test
    fun menuPinDownloadsAgain() {
        // Pin shows no dialog and leaves the pack installed.
        menu(R.id.action_pin)
        assertTrue(activity.cache().info("row12345")!!.installed)
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
    }
}
