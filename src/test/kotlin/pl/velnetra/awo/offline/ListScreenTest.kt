package pl.velnetra.awo.offline

import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.bridge.DownloadProgress
import app.bridge.PageInfo
import app.bridge.ScreenMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The start, the pack list, the About dialog and back. */
@RunWith(RobolectricTestRunner::class)
class ListScreenTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun page(id: String, name: String, path: String? = "/p", count: Long? = 3, progress: DownloadProgress? = null, modifiedAt: Long = 0) =
        PageInfo(id, name, "http://127.0.0.1/pack/$id/", 2048, if (path == null) null else "2026-01-02T10:00:00Z", if (path == null) null else count, 5, false, path, modifiedAt, progress)

    private fun rows(): List<View> = (0 until activity.packList.childCount).map { activity.packList.getChildAt(it) }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun startShowsTheEmptyList() {
        idle()
        val app = activity.application as AwoApp
        assertNotNull(app.appComponent.packCache)
        assertNotNull(app.repository.statuses)
        assertEquals("Offline packs", activity.toolbar.title)
        val buttons = activity.findViewById<LinearLayout>(R.id.bottomAppBar)
        assertEquals(listOf("Camera", "Image", "Link"), (0 until 3).map { (buttons.getChildAt(it) as Button).text.toString() })
        assertEquals(View.VISIBLE, activity.empty.visibility)
        assertEquals(0, activity.packList.childCount)
    }

    @Test
    fun rowsFollowTheCacheListInOrder() {
        val cache = activity.cache()
        val ready = page("aaaa1111", "Ready")
        val fresh = page("bbbb2222", "Fresh", path = null)
        cache.pagesFlow.value = listOf(ready, fresh)
        idle()
        assertEquals(View.GONE, activity.empty.visibility)
        assertEquals(listOf("Ready", "Fresh"), rows().map { text(it, 2131230843) })
        val first = rows()[0]
        assertTrue(text(first, 2131230799).let { it.startsWith("Created") && it.contains("2026") })
        assertTrue(text(first, 2131230804).startsWith("3 files"))
        assertEquals("Ready offline", text(first, 2131230895))
        assertEquals(activity.getColor(2131034199), first.findViewById<TextView>(2131230895).currentTextColor)
        assertEquals("Not downloaded yet", text(rows()[1], 2131230799))
        assertEquals("Not downloaded", text(rows()[1], 2131230895))
        cache.pagesFlow.value = listOf(fresh, ready)
        idle()
        assertEquals(listOf("Fresh", "Ready"), rows().map { text(it, 2131230843) })
        assertSame(first, rows()[1])
    }

    @Test
    fun downloadingRowShowsProgressAndKeepsTheScreenOn() {
        val cache = activity.cache()
        cache.pagesFlow.value = listOf(page("cccc3333", "Busy", progress = DownloadProgress(512, 2048)))
        idle()
        val row = rows()[0]
        assertTrue(text(row, 2131230895).startsWith("25%"))
        assertEquals(View.VISIBLE, row.findViewById<ProgressBar>(2131230860).visibility)
        assertEquals(25, row.findViewById<ProgressBar>(2131230860).progress)
        assertEquals(View.VISIBLE, row.findViewById<View>(2131230790).visibility)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        cache.pagesFlow.value = listOf(page("cccc3333", "Busy", progress = DownloadProgress(0, 0)))
        idle()
        assertEquals("Downloading…", text(rows()[0], 2131230895))
        assertTrue(rows()[0].findViewById<ProgressBar>(2131230860).isIndeterminate)
        cache.pagesFlow.value = listOf(page("cccc3333", "Busy", modifiedAt = 9))
        idle()
        assertEquals("1 updates", text(rows()[0], 2131230895))
        assertEquals(View.GONE, rows()[0].findViewById<View>(2131230790).visibility)
        assertFalse(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    }

    @Test
    fun aboutDialogOpensFromTheMenu() {
        shadowOf(activity).clickMenuItem(R.id.about)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("About", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("1.2.0"))
    }

    @Test
    fun backLeavesScannerAndViewerThenTheApp() {
        activity.setScreen(ScreenMode.VIEWER)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(ScreenMode.LIST, activity.screen)
        assertEquals("Offline packs", activity.toolbar.title)
        activity.setScreen(ScreenMode.SCAN)
        assertEquals("Scan a QR code", activity.toolbar.title)
        activity.toolbar.children().first { it is android.widget.ImageButton }.performClick()
        assertEquals(ScreenMode.LIST, activity.screen)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    private fun android.view.ViewGroup.children() = (0 until childCount).map { getChildAt(it) }
}
