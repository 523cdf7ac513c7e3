/*
 * Writes a pack to disk the way the app's cache keeps one, opens MainActivity on it under
 * Robolectric, and checks the viewer that results. StoredPack writes the pack's data file,
 * manifest and record under filesDir/packs. It starts the viewer and idles the main looper until
 * MainActivity.viewer is set, so tests reach the viewer only through openStoredPack or
 * awaitViewer. The tests then call the WebView's clients directly with requests built by request.
 * They check which URLs and methods are served or refused, how paths are decoded and validated,
 * where outside links go, and how a page prompt and a renderer crash are shown.
 */
package pl.velnetra.awo.offline

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.JsPromptResult
import android.webkit.WebResourceRequest
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.bridge.AssetWebViewClient
import app.bridge.OfflineWebController
import app.bridge.PackRecord
import app.bridge.ScreenMode
import app.support.PackEntry
import app.support.PackManifest
import app.support.PackStorage
import app.support.PathDecoding
import app.support.PathValidation
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pl.velnetra.awo.offline.StoredPack.BASE
import pl.velnetra.awo.offline.StoredPack.awaitViewer
import pl.velnetra.awo.offline.StoredPack.openStoredPack
import pl.velnetra.awo.offline.StoredPack.request
import java.io.File

/** A stored pack opened in the viewer, for the viewer and bridge tests. */
object StoredPack {
    const val BASE = "https://appassets.androidplatform.net/pack/pack1234/"

    /**
     * Stores pack1234 the way the cache keeps a downloaded pack: [html] its entry page, a family pack
     * with [family], its base64url [familyKey] and status [routes].
     */
    fun store(html: String, name: String, revision: Long, family: String? = null, familyKey: String? = null, routes: List<String> = emptyList()) {
        // The pack lives in filesDir/packs/pack1234 and its record in
        // filesDir/packs/pack1234.json, beside that directory rather than inside it.
        val packs = File(RuntimeEnvironment.getApplication().filesDir, "packs")
        val storage = PackStorage("pack1234", File(packs, "pack1234")).also { it.directory.mkdirs() }
        val bytes = html.toByteArray()
        storage.fileFor("data0").writeBytes(bytes)
        // index.html is the pack's only file, so any other path the tests request is absent from
        // the pack.
        val files = mapOf("index.html" to PackEntry("data0", 0, bytes.size.toLong(), "text/html"))
        val manifest = PackManifest("pack1234", name, 1, revision, "2024-05-01T10:00:00Z", "index.html", files, family, familyKey, routes)
        storage.manifestFile.writeText(manifest.toJson().toString())
        File(packs, "pack1234.json").writeText(PackRecord("pack1234", null, emptyList(), 1L, true, null).toJson().toString())
    }

    /** Stores pack1234, then opens it as a pack link ends (startLoadingViewer). */
    fun openStoredPack(): ActivityController<MainActivity> {
        store("<html><head></head><body>Mapa</body></html>", "Mapa", 7)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true)
        controller.get().startLoadingViewer("pack1234", true)
        return awaitViewer(controller)
    }

    /**
     * The viewer appears asynchronously, so this alternates idling the main looper with 10 ms
     * sleeps for up to 200 rounds, about two seconds of sleep in all, and throws
     * IllegalStateException if viewer is still null.
     */
    fun awaitViewer(controller: ActivityController<MainActivity>): ActivityController<MainActivity> {
        repeat(200) {
            if (controller.get().viewer != null) return controller
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        error("the viewer did not open")
    }

    /**
     * The request always reports a gesture, no redirect and no headers; mainFrame is what
     * separates the two outside-link cases in linksOutOfThePackGoToAnotherApp.
     */
    fun request(url: String, method: String = "GET", mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = method
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** The last message the bridge sent to the page. */
    fun lastReply(viewer: OfflineWebController): JSONObject {
        // Idling first lets replies posted to the main looper reach evaluateJavascript.
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(viewer.webView).lastEvaluatedJavascript
        // The reply is the text after fromNative(' up to the last ') of the last evaluated script,
        // with \' and \\ turned back into ' and \ before it is parsed as JSON.
        return JSONObject(js.substringAfter("fromNative('").substringBeforeLast("')").replace("\\'", "'").replace("\\\\", "\\"))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceWorkerController::class])
class ViewerTest {
    /** Viewer: a stored pack opens at its entry page under its title, and again after the activity is recreated. */
    @Test
    fun storedPackOpensAtItsEntryPage() {
        val controller = openStoredPack()
        val activity = controller.get()
        assertEquals(ScreenMode.VIEWER, activity.screen)
        assertEquals("Mapa", activity.toolbar.title)
        assertEquals(BASE + "index.html", shadowOf(activity.viewer!!.webView).lastLoadedUrl)
        // Recreation rebuilds the viewer asynchronously, so it is awaited again and must reopen
        // the same pack.
        controller.recreate()
        assertEquals("pack1234", awaitViewer(controller).get().viewer!!.packId)
    }

    @Test
    fun requestsOutsideThePackOrItsFilesAreRefused() {
        val viewer = openStoredPack().get().viewer!!
        val client = shadowOf(viewer.webView).webViewClient
        fun answer(url: String, method: String = "GET") = client.shouldInterceptRequest(viewer.webView, request(url, method))
        assertEquals(403, answer("https://example.org/index.html")!!.statusCode)
        assertEquals(403, answer("https://appassets.androidplatform.net/pack/other/index.html")!!.statusCode)
        assertEquals(405, answer(BASE + "index.html", "POST")!!.statusCode)
        // Each path gives 404, not an exception. missing.html is not in the pack, and
        // %2e%2e/pack1234.json decodes to ../pack1234.json, the record file beside the pack.
        // a//index.html has an empty segment, %zz is not hex, and %C3%28 is not valid UTF-8
        // because 0x28 cannot follow the lead byte 0xC3.
        for (path in listOf("missing.html", "%2e%2e/pack1234.json", "a//index.html", "%zz", "%C3%28")) {
            assertEquals(path, 404, answer(BASE + path)!!.statusCode)
        }
        // A null answer lets the WebView load the data: URL itself rather than through the pack.
        assertNull(answer("data:text/html,hi"))
        // Service workers and the client of a page-opened window are refused everything.
        assertEquals(403, ShadowServiceWorkerController.client!!.shouldInterceptRequest(request(BASE + "sw.js"))!!.statusCode)
        assertEquals(403, AssetWebViewClient(viewer, 0).shouldInterceptRequest(viewer.webView, request(BASE + "index.html"))!!.statusCode)
    }

    @Test
    fun pathsAreDecodedAndChecked() {
        // %20 becomes a space and %C5%BC, the two UTF-8 bytes of ż, becomes one character, while +
        // is kept rather than read as a space.
        assertEquals("a b/ż+.html", PathDecoding.decode("a%20b/%C5%BC+.html"))
        // % and %2 end mid-escape, %zz is not hex, and %C5 is a UTF-8 lead byte with no
        // continuation byte.
        for (bad in listOf("%", "%2", "%zz", "%C5")) {
            assertThrows(IllegalArgumentException::class.java) { PathDecoding.decode(bad) }
        }
        assertTrue(PathValidation.isSafe("img/a.png"))
        // Refused are the empty path, leading or trailing slashes, empty segments, . and ..
        // segments, backslashes and NUL characters.
        for (bad in listOf("", "/a", "a/", "a//b", "./a", "a/../b", "..", "a\\b", "a\u0000b")) {
            assertFalse(bad, PathValidation.isSafe(bad))
        }
    }

    @Test
    fun linksOutOfThePackGoToAnotherApp() {
        val activity = openStoredPack().get()
        val view = activity.viewer!!.webView
        val client = shadowOf(view).webViewClient
        // false leaves a link inside the pack for the WebView to load itself.
        assertFalse(client.shouldOverrideUrlLoading(view, request(BASE + "page2.html")))
        // A subframe navigating out is swallowed: true is returned, yet no activity is started.
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://example.org/x", mainFrame = false)))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://example.org/x")))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.org/x", intent.action to intent.dataString)
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent, so the next outside link cannot open and a toast is expected
        // instead.
        shadowOf(activity.application).checkActivities(true)
        client.shouldOverrideUrlLoading(view, request("https://example.org/y"))
        assertEquals(activity.getString(2131624004), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pageDialogsAndRendererCrashShow() {
        val activity = openStoredPack().get()
        val view = activity.viewer!!.webView
        var answer: String? = null
        // The receiver runs when the prompt is answered, recording the text the dialog hands back.
        val result = JsPromptResult { answer = (it as JsPromptResult).stringResult }
        // true means the activity shows its own dialog in place of the WebView's, titled with the
        // pack name rather than the page URL.
        assertTrue(shadowOf(view).webChromeClient.onJsPrompt(view, BASE, "Imię?", "Ala", result))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Mapa", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals("Imię?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming without editing hands back the prompt's default value, Ala, once the looper
        // runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Ala", answer)
        // A null detail still counts as a handled renderer crash: returning true keeps the app
        // running, and an error dialog with the network error text follows.
        assertTrue(shadowOf(view).webViewClient.onRenderProcessGone(view, null))
        val error = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.error_network_badcode), error.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
