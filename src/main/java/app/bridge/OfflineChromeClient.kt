/*
 * Handles a WebView's browser-level requests for offline pages owned by an OfflineWebController.
 * Permission and location requests are refused. New windows open only on a user gesture, into a
 * single child view with scripts off. Script alerts, confirms and prompts become dialogs titled
 * with the controller's title, and each one answers its JsResult from a button or on cancel so
 * that the page's script does not stay blocked.
 */
package app.bridge

import android.os.Message
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import pl.velnetra.awo.offline.R

class OfflineChromeClient(val owner: OfflineWebController) : WebChromeClient() {
    /** The last window a page opened; opening the next one destroys it. */
    private var window: WebView? = null

    override fun onPermissionRequest(request: PermissionRequest) {
        request.deny()
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        // Denies location access, and with retain set to false the answer is not remembered, so
        // the next request asks again.
        callback.invoke(origin, false, false)
    }

    override fun onCreateWindow(view: WebView, dialog: Boolean, userGesture: Boolean, resultMsg: Message): Boolean {
        // Returning false refuses the window, so only windows opened from a user gesture are
        // created.
        if (!userGesture) return false
        // Only one child window exists at a time, so the previous one is destroyed first.
        window?.destroy()
        WebView(owner.activity).apply {
            settings.javaScriptEnabled = false
            webViewClient = AssetWebViewClient(owner, 0)
        }.also { child ->
            window = child
            (resultMsg.obj as WebView.WebViewTransport).webView = child
            // Sending the message after the transport's view is set delivers the new window to the
            // page that asked for it.
            resultMsg.sendToTarget()
            return true
        }
    }

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        AlertDialog.Builder(owner.activity)
            .setTitle(owner.title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                result.confirm()
            }
            .setOnCancelListener {
                // Back or an outside tap cancels the alert, and the result must still be answered.
                result.cancel()
            }
            .show()
        return true
    }

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        AlertDialog.Builder(owner.activity)
            .setTitle(owner.title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                result.confirm()
            }
            .setNegativeButton(R.string.action_cancel) { _, _ ->
                result.cancel()
            }
            .setOnCancelListener {
                result.cancel()
            }
            .show()
        return true
    }

    override fun onJsPrompt(
        view: WebView,
        url: String,
        message: String,
        defaultValue: String?,
        result: JsPromptResult): Boolean {
        val input = EditText(owner.activity).apply {
            // A prompt with no default value starts with an empty field.
            setText(defaultValue ?: "")
        }
        AlertDialog.Builder(owner.activity)
            .setTitle(owner.title)
            .setMessage(message)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                result.confirm(input.text.toString())
            }
            .setNegativeButton(R.string.action_cancel) { _, _ ->
                result.cancel()
            }
            .setOnCancelListener {
                result.cancel()
            }
            .show()
        return true
    }
}
