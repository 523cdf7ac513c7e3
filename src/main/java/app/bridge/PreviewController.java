package app.bridge;

import androidx.camera.view.PreviewView;

import camera.CameraSession;
import content.ContextSupport;
import events.EventSink;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.velnetra.awo.offline.MainActivity;

public final class PreviewController {

    public final MainActivity activity;
    public final PreviewView preview;
    public final EventSink callbacks;
    public final ExecutorService worker;
    public final Executor uiExecutor;
    public volatile boolean running;
    public byte[] buffer;
    public CameraSession session;

    public PreviewController(MainActivity activity,
                             MainActivity activity2,
                             PreviewView preview,
                             EventSink callbacks,
                             ResultHandler resultHandler) {
        this.activity = activity2;
        this.preview = preview;
        this.callbacks = callbacks;
        this.listener = resultHandler;
        ExecutorService service = Executors.newSingleThreadExecutor();
        this.worker = service;
        Executor explicit = ContextSupport.mainExecutor(activity);
        this.uiExecutor = explicit;
        this.buffer = new byte[0];
    }

    public final void stop() {
        running = false;
        CameraSession session = this.session;
        if (session != null) {
            session.binding.release();
        }
        worker.shutdown();
    }

    public final ResultHandler listener;
}
