/*
 * Handles clicks by the action id given at construction: 0 closes the viewer, 1 opens the camera,
 * 2 opens the image-only photo picker, and any other id opens an import dialog prefilled from the
 * clipboard.
 */
package app.bridge

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pl.velnetra.awo.offline.MainActivity
import pl.velnetra.awo.offline.R

class MainClickListener(private val activity: MainActivity, private val actionId: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        with(activity) {
            when (actionId) {
                0 -> closeViewer()
                // Without any camera, only a message is shown and no permission is requested.
                1 -> if (!packageManager.hasSystemFeature("android.hardware.camera.any")) {
                    showMessage(null, getString(2131623982))
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openCamera()
                } else {
                    // Without the permission, the launcher asks for it; the camera is not opened
                    // from this branch.
                    cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                }
                2 -> pickImageLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                else -> {
                    val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val chars = cm.primaryClip?.let {
                        if (it.itemCount > 0) it.getItemAt(0)?.coerceToText(this) else null
                    }?.toString()
                    // The field is prefilled only when the trimmed clipboard text starts with awo:
                    // in any letter case; for example "  AWO:abc " becomes "AWO:abc", and any
                    // other text gives an empty field.
                    val relay = chars?.trim()?.takeIf { raw ->
                        raw.startsWith("awo:", ignoreCase = true)
                    }
                    // Each entered link is imported in lifecycleScope, so the work is cancelled if
                    // the activity is destroyed.
                    showInputDialog(getString(R.string.import_clipboard_title), relay.orEmpty(), getString(R.string.import_clipboard_hint), getString(R.string.import_relay_recipient_short), 0x11) { link: String ->
                        lifecycleScope.launch { SaveStatusCoroutine(activity, link).runAction() }
                    }
                }
            }
        }
    }
}
