/*
 * Shows a back-camera preview and scans its frames for barcodes. The caller sets active to true,
 * then passes the camera provider to bind, which attaches a preview and a frame analyzer to the
 * activity's lifecycle. Each frame is decoded on one worker thread. The first decoded text or
 * failure switches scanning off and is delivered on the main executor. stop switches scanning off,
 * unbinds every use case and shuts the worker down.
 */
package app.bridge;

import androidx.camera.view.PreviewView;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import kotlin.jvm.functions.Function1;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import app.support.BarcodeDecoder;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.nio.ByteBuffer;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.velnetra.awo.offline.MainActivity;

public final class PreviewController {

    public final MainActivity activity;
    public final PreviewView preview;
    public final Function1<String, Object> callbacks;
    public final ExecutorService worker;
    public final Executor uiExecutor;
    /**
     * Written on the UI thread and on the worker, hence volatile. It starts false, so bind does
     * nothing until setActive(true).
     */
    public volatile boolean running;
    /**
     * Reused across frames and reallocated only when the luminance plane size changes; only the
     * worker touches it.
     */
    public byte[] buffer;
    /**
     * Set by bind so that stop can unbind.
     */
    public ProcessCameraProvider session;

    public PreviewController(MainActivity activity,
                             MainActivity activity2,
                             PreviewView preview,
                             Function1<String, Object> callbacks,
                             ResultHandler resultHandler) {
        // The lifecycle owner is activity2, while the main executor comes from activity.
        this.activity = activity2;
        this.preview = preview;
        this.callbacks = callbacks;
        this.listener = resultHandler;
        // A single thread keeps frame analysis serial, so buffer needs no lock.
        ExecutorService service = Executors.newSingleThreadExecutor();
        this.worker = service;
        Executor explicit = ContextCompat.getMainExecutor(activity);
        this.uiExecutor = explicit;
        this.buffer = new byte[0];
    }

    public final void stop() {
        running = false;
        ProcessCameraProvider session = this.session;
        if (session != null) {
            session.unbindAll();
        }
        // Shutdown lets an analysis already running finish but accepts no new tasks.
        worker.shutdown();
    }

    public final ResultHandler listener;

    public final boolean getActive() {
        return running;
    }

    public final void setActive(boolean active) {
        running = active;
    }

    /** The UI executor: the camera is bound on it. */
    public final Executor getExecutor() {
        return uiExecutor;
    }

    /**
     * Binds the preview and the frame analysis to the activity's lifecycle, unless the scanner was
     * stopped before the camera provider was ready.
     */
    public final void bind(ProcessCameraProvider provider) {
        if (!running) {
            return;
        }
        Preview previewCase = new Preview.Builder().build();
        previewCase.setSurfaceProvider(preview.getSurfaceProvider());
        ImageAnalysis analysis = new ImageAnalysis.Builder().build();
        analysis.setAnalyzer(worker, this::analyze);
        session = provider;
        // With the activity as lifecycle owner, the camera follows the activity's start and stop.
        provider.bindToLifecycle(activity, CameraSelector.DEFAULT_BACK_CAMERA, previewCase, analysis);
    }

    /**
     * Decodes a frame's luminance plane on the worker. The first code, or the first failure, ends
     * the analysis and goes to the UI executor: the code to the callbacks, the failure to the
     * listener.
     */
    private void analyze(ImageProxy image) {
        try {
            if (!running) {
                return;
            }
            ImageProxy.PlaneProxy luminance = image.getPlanes()[0];
            ByteBuffer data = luminance.getBuffer();
            if (buffer.length != data.remaining()) {
                buffer = new byte[data.remaining()];
            }
            data.get(buffer);
            // The row stride serves as the data width, so padding bytes at row ends stay in the
            // buffer and fall outside the cropped image width.
            String code = BarcodeDecoder.decode(new PlanarYUVLuminanceSource(buffer, luminance.getRowStride(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false), false);
            if (code != null) {
                // Cleared on the worker before delivery, so frames already queued return early and
                // only one result is sent.
                running = false;
                uiExecutor.execute(() -> callbacks.invoke(code));
            }
        } catch (Exception failure) {
            running = false;
            uiExecutor.execute(() -> listener.invoke(failure));
        } finally {
            // The frame is closed even on early return or failure, since CameraX delivers no
            // further frames until it is.
            image.close();
        }
    }
}
