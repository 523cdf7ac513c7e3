package pl.velnetra.awo.offline

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import camera.CameraStandIn
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * README's start command, not a test: the host's part only. Launches MainActivity through AwoApp
 * in Robolectric, with -Dawo.link=<link> as its VIEW intent, scans -Dawo.camera=<text> shown as a
 * QR code to the camera stand-in, opens -Dawo.menu=<item> from the menu, presses the dialog
 * buttons named in -Dawo.press=<label>,<label>, and prints the screen after each step.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceWorkerController::class])
class AppStart {
    @Test
    fun start() {
        val link = System.getProperty("awo.link").orEmpty()
        val intent = if (link.isEmpty()) Intent(Intent.ACTION_MAIN) else Intent(Intent.ACTION_VIEW, Uri.parse(link))
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        settle(4_000) { false }
        show(activity, "start")
        System.getProperty("awo.camera")?.takeIf { it.isNotEmpty() }?.let { text ->
            // The camera stand-in shows a QR code of the given text; the permission is granted.
            val bits = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360)
            val pixels = IntArray(360 * 360) { if (bits[it % 360, it / 360]) Color.BLACK else Color.WHITE }
            CameraStandIn.install(Bitmap.createBitmap(pixels, 360, 360, Bitmap.Config.ARGB_8888))
            shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
            shadowOf(activity.packageManager).setSystemFeature("android.hardware.camera.any", true)
            activity.findViewById<Button>(R.id.awoLoadButton).performClick()
            settle(4_000) { false }
            show(activity, "camera")
        }
        System.getProperty("awo.menu")?.takeIf { it.isNotEmpty() }?.let { name ->
            val id = activity.resources.getIdentifier(name, "id", activity.packageName)
            shadowOf(activity).clickMenuItem(id)
            settle(4_000) { false }
            show(activity, "menu $name")
        }
        System.getProperty("awo.press").orEmpty().split(',').filter { it.isNotBlank() }.forEach { label ->
            val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            val button = listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)
                .mapNotNull { dialog?.getButton(it) }.firstOrNull { it.isShown && it.text.toString() == label }
            if (button == null) println("no button \"$label\"") else button.performClick()
            settle(4_000) { false }
            show(activity, "pressed $label")
        }
    }
    private fun show(activity: MainActivity, step: String) {
        println("== $step")
        println("toolbar: ${activity.toolbar.title} | ${activity.toolbar.subtitle ?: ""}")
        println("screen: ${activity.screen}")
        if (activity.empty.isShown) println("empty: ${(activity.empty as TextView).text}")
        val list: LinearLayout = activity.packList
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            val texts = listOf(2131230843, 2131230799, 2131230804, 2131230895)
                .mapNotNull { row.findViewById<TextView>(it)?.text?.toString() }
            println("row: " + texts.joinToString(" | "))
        }
        val buttons = activity.findViewById<LinearLayout>(R.id.bottomAppBar)
        println("buttons: " + (0 until buttons.childCount).map { (buttons.getChildAt(it) as Button).text }.joinToString(", "))
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            val title = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text
            val message = dialog.findViewById<TextView>(android.R.id.message)?.text
            val labels = listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)
                .mapNotNull { (dialog as? AlertDialog)?.getButton(it) }.filter { it.isShown }.map { it.text }
            println("dialog: $title | $message | buttons: ${labels.joinToString(", ")}")
        }
    }
}
