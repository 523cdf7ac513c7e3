/*
 * Tests for getting a pack link from a QR code, by camera frames or by a picked image, and for two
 * rules beneath that path: BarcodeDecoder's reading of inverted codes and ImageDownscaleListener's
 * 2400-pixel bound. qrPixels draws codes with ZXing's QRCodeWriter; png writes such pixels to a
 * temporary PNG, which pick serves through a registered content URI in answer to the picker the
 * scan button starts. The camera test has CameraStandIn supply a code bitmap as frames, grants the
 * permission and checks that just one trust dialog appears. SampleSizeShadow replaces the native
 * sampled-size call so the downscale test can read the sample size asked for.
 */
package pl.velnetra.awo.offline

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.util.Size
import android.view.View
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import app.bridge.ImageDownscaleListener
import app.bridge.ScreenMode
import app.support.BarcodeDecoder
import camera.CameraStandIn
import com.google.zxing.BarcodeFormat
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowImageDecoder
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.nio.ByteBuffer
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/**
 * Decoded in both flows; its name and host make the trust message "Demo from packs.example".
 */
private const val LINK = "https://packs.example/pack/demo1234?name=Demo"

/** ARGB pixels of a QR code of [text], [size] px square, or a blank white square for null. */
private fun qrPixels(text: String?, size: Int, inverted: Boolean = false): IntArray {
    // No text gives no matrix, so every pixel is white unless inverted.
    val matrix = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, size, size) }
    // Row-major: index i is x = i % size, y = i / size, e.g. at size 240, i = 481 is x 1, y 2. A
    // dark module is opaque black 0xff000000, any other pixel -1, which is opaque white; inverted
    // swaps the two.
    return IntArray(size * size) { i -> if ((matrix?.get(i % size, i / size) == true) != inverted) 0xff000000.toInt() else -1 }
}

/** Robolectric's ImageDecoder computes no sampled size: this one records the sample size asked for. */
@Implements(ImageDecoder::class)
class SampleSizeShadow : ShadowImageDecoder() {
    companion object {
        @JvmField
        var asked = 0

        @JvmStatic
        @Implementation(methodName = "nGetSampledSize")
        fun recordSampleSize(nativePtr: Long, sampleSize: Int): Size {
            // A static field the test resets before each decode, so 0 means no sample size was
            // asked for.
            asked = sampleSize
            // A 1×1 size lets the decode go on without real sampling.
            return Size(1, 1)
        }
    }
}

/** The camera scan and the QR code from a picked image, from their buttons to the pack link's trust dialog. */
@RunWith(RobolectricTestRunner::class)
class ScanJobsTest {
    /**
     * Used for permissions, the package manager and string lookups.
     */
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun shutDownCamera() {
        // Shuts down the camera provider after each test, waiting up to 10 seconds, so the next
        // test does not inherit it.
        ProcessCameraProvider.shutdown().get(10, TimeUnit.SECONDS)
    }

    @Test
    fun cameraButton_asksPermission_scansFrames_opensTrustOnce() {
        CameraStandIn.install(Bitmap.createBitmap(qrPixels(LINK, 360), 360, 360, Bitmap.Config.ARGB_8888))
        // Without this feature the app has no camera to offer.
        shadowOf(app.packageManager).setSystemFeature("android.hardware.camera.any", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.awoLoadButton).performClick()
        // The button asked only for CAMERA; the test grants it and delivers the result by calling
        // onRequestPermissionsResult with the request's code.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(ScreenMode.SCAN, activity.screen)
        settle { trustDialogs().isNotEmpty() }
        // Runs the full 500 ms so later frames get their chance to open a second dialog.
        settle(500) { false } // more frames keep coming from the stand-in
        assertEquals(1, trustDialogs().size)
        // After the first hit the scan ends: the list is back and the scanner is released.
        assertEquals(ScreenMode.LIST, activity.screen)
        assertNull(activity.scanner)
    }

    @Test
    fun imageButton_decodesPickedImage_orShowsRecognitionError() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        pick(activity, png(qrPixels(LINK, 400), 400))
        settle { trustDialogs().isNotEmpty() }
        assertEquals("Demo from packs.example. Open only packs from people you trust.", text(trustDialogs().single(), android.R.id.message))
        // A blank 200-pixel image holds no code, so recognition fails; the trust dialog count must
        // stay at 1.
        pick(activity, png(qrPixels(null, 200), 200))
        val error = activity.getString(R.string.error_code_recognition)
        // All shown dialogs are searched, not only the latest.
        settle { ShadowDialog.getShownDialogs().any { text(it, android.R.id.message) == error } }
        assertEquals(1, trustDialogs().size)
    }

    /** Rule of BarcodeDecoder: only trying harder also reads the inverted image. */
    @Test
    fun tryHarder_alsoReadsInvertedCodes() {
        val normal = RGBLuminanceSource(240, 240, qrPixels(LINK, 240))
        val inverted = RGBLuminanceSource(240, 240, qrPixels(LINK, 240, inverted = true))
        assertEquals(LINK, BarcodeDecoder.decode(normal, false))
        assertNull(BarcodeDecoder.decode(inverted, false))
        // Trying harder reads the inverted code too, while a blank image gives null even then.
        assertEquals(LINK, BarcodeDecoder.decode(inverted, true))
        assertNull(BarcodeDecoder.decode(RGBLuminanceSource(240, 240, qrPixels(null, 240)), true))
    }

    /** Rule of ImageDownscaleListener: a longer side past 2400 px is sampled down to 2400 px or less. */
    @Test
    @Config(shadows = [SampleSizeShadow::class])
    fun downscale_boundIs2400Pixels() {
        fun sampleSize(width: Int, height: Int): Int {
            // Reset first, so a decode that never asks for sampling reports 0.
            SampleSizeShadow.asked = 0
            val bytes = png(IntArray(width * height) { -1 }, width, height).readBytes()
            ImageDecoder.decodeBitmap(ImageDecoder.createSource(ByteBuffer.wrap(bytes)), ImageDownscaleListener())
            return SampleSizeShadow.asked
        }
        // 2400 is within the bound, so no sampling is asked; 4800 needs 2 (4800 / 2 = 2400), and
        // 4801 needs 3 because 4801 / 2 = 2400.5 is still past it.
        assertEquals(0, sampleSize(2400, 10))
        assertEquals(2, sampleSize(10, 4800))
        assertEquals(3, sampleSize(4801, 10))
    }

    private fun png(argb: IntArray, width: Int, height: Int = width): File {
        // TYPE_INT_RGB keeps no alpha; setRGB reads the pixels row by row with the image width as
        // the scan length.
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        image.setRGB(0, 0, width, height, argb, 0, width)
        return Files.createTempFile("code", ".png").toFile().also { ImageIO.write(image, "png", it) }
    }

    /**
     * Each call starts the picker from the scan button and answers it with a fresh content URI
     * named after the temporary file, so repeated picks never share a registered stream.
     */
    private fun pick(activity: MainActivity, file: File) {
        activity.findViewById<View>(R.id.scanButton).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        val uri = Uri.parse("content://media.test/" + file.name)
        shadowOf(activity.contentResolver).registerInputStream(uri, file.readBytes().inputStream())
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * Trust dialogs are told apart by their title string.
     */
    private fun trustDialogs(): List<Dialog> =
        ShadowDialog.getShownDialogs().filter { text(it, androidx.appcompat.R.id.alertTitle) == app.getString(R.string.trust_link_title) }

    /**
     * Null when the dialog has no view with that id.
     */
    private fun text(dialog: Dialog, id: Int): String? = dialog.findViewById<TextView>(id)?.text?.toString()
}
