// Camera stand-in (a device, not the project's code): one back camera for CameraX, installed with ProcessCameraProvider.configureInstance, whose frame analysis gets YUV frames made from the picture it is shown; it decodes nothing.
package camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.DynamicRange;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.CameraControlInternal;
import androidx.camera.core.impl.CameraDeviceSurfaceManager;
import androidx.camera.core.impl.CameraFactory;
import androidx.camera.core.impl.CameraInfoInternal;
import androidx.camera.core.impl.CameraInternal;
import androidx.camera.core.impl.ConstantObservable;
import androidx.camera.core.impl.EncoderProfilesProvider;
import androidx.camera.core.impl.ImageAnalysisConfig;
import androidx.camera.core.impl.ImageReaderProxy;
import androidx.camera.core.impl.MutableOptionsBundle;
import androidx.camera.core.impl.MutableStateObservable;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.impl.Quirks;
import androidx.camera.core.impl.StreamSpec;
import androidx.camera.core.impl.SurfaceConfig;
import androidx.camera.core.impl.SurfaceStreamSpecQueryResult;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.Timebase;
import androidx.camera.core.impl.UseCaseConfig;
import androidx.camera.core.impl.UseCaseConfigFactory;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.core.concurrent.CameraCoordinator;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.MutableLiveData;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class CameraStandIn {
    private static final Object UNSET = new Object();
    private static final String ID = "0";
    private static final ScheduledExecutorService SHUTTER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "camera-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile byte[] luma = new byte[640 * 480];
    private static volatile int width = 640;
    private static volatile int height = 480;

    private CameraStandIn() {
    }

    /** Shows the camera this picture; its frames carry the picture's luminance from now on. */
    public static void show(Bitmap picture) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        int[] argb = new int[w * h];
        picture.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] y = new byte[w * h];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            // Integer luminance with red, green and blue weighted 77, 150 and 29 out of 256, alpha
            // ignored. White gives 256*255>>8 = 255, and pure red gives 77*255>>8 = 76.
            y[i] = (byte) ((77 * ((c >> 16) & 255) + 150 * ((c >> 8) & 255) + 29 * (c & 255)) >> 8);
        }
        width = w;
        height = h;
        luma = y;
    }

    /**
     * Puts the stand-in where CameraX looks for cameras, in place of whatever this process had
     * configured, and shows it the picture.
     */
    @SuppressWarnings("UnsafeOptInUsageError")
    public static void install(Bitmap picture) throws Exception {
        show(picture);
        ProcessCameraProvider.shutdown().get(10, TimeUnit.SECONDS);
        ProcessCameraProvider.configureInstance(config());
    }

    public static CameraXConfig config() {
        CameraInternal camera = camera();
        CameraFactory factory = fake(CameraFactory.class, (name, args) -> {
            switch (name) {
                case "getCamera": return camera;
                case "getAvailableCameraIds": return Collections.singleton(ID);
                case "getCameraCoordinator": return fake(CameraCoordinator.class, (n, a) -> n.startsWith("get") && n.endsWith("s") ? Collections.emptyList() : UNSET);
                case "getCameraPresenceSource": return ConstantObservable.withValue(Collections.singletonList(androidx.camera.core.CameraIdentifier.create(ID)));
                default: return UNSET;
            }
        });
        CameraDeviceSurfaceManager surfaces = fake(CameraDeviceSurfaceManager.class, (name, args) -> {
            switch (name) {
                case "transformSurfaceConfig": return SurfaceConfig.create(SurfaceConfig.getConfigType((Integer) args[2]), SurfaceConfig.ConfigSize.VGA);
                case "getSuggestedStreamSpecs": {
                    Map<UseCaseConfig<?>, StreamSpec> specs = new HashMap<>();
                    for (Object config : ((Map<?, ?>) args[3]).keySet()) {
                        // Each use case gets the picture size read when streams are set up, so a
                        // later show of another size does not resize them.
                        specs.put((UseCaseConfig<?>) config, StreamSpec.builder(new Size(width, height)).build());
                    }
                    return new SurfaceStreamSpecQueryResult(specs, Collections.emptyMap(), 30);
                }
                default: return UNSET;
            }
        });
        UseCaseConfigFactory useCaseDefaults = (type, mode) -> {
            MutableOptionsBundle options = MutableOptionsBundle.create();
            options.insertOption(UseCaseConfig.OPTION_SESSION_CONFIG_UNPACKER, (size, config, builder) -> { });
            options.insertOption(UseCaseConfig.OPTION_CAPTURE_CONFIG_UNPACKER, (config, builder) -> { });
            // Analysis streams read from Reader below, not from an ImageReader, and the session
            // and capture unpackers do nothing.
            options.insertOption(ImageAnalysisConfig.OPTION_IMAGE_READER_PROXY_PROVIDER, (w, h, format, depth, usage) -> new Reader(w, h, format, depth));
            return OptionsBundle.from(options);
        };
        return new CameraXConfig.Builder()
                .setCameraFactoryProvider((context, thread, selector, timeout, config, calculator) -> factory)
                .setDeviceSurfaceManagerProvider((context, manager, ids) -> surfaces)
                .setUseCaseConfigFactoryProvider(context -> useCaseDefaults)
                .build();
    }

    private static CameraInternal camera() {
        MutableStateObservable<CameraInternal.State> state = MutableStateObservable.withInitialState(CameraInternal.State.CLOSED);
        CameraInfoInternal info = fake(CameraInfoInternal.class, (name, args) -> {
            switch (name) {
                case "getCameraId": return ID;
                case "getLensFacing": return CameraSelector.LENS_FACING_BACK;
                case "getImplementationType": return "androidx.camera.fake";
                case "getTorchState": return new MutableLiveData<>(0);
                case "getZoomState": case "getCameraState": return new MutableLiveData<>();
                case "getCameraQuirks": return new Quirks(Collections.emptyList());
                case "getEncoderProfilesProvider": return EncoderProfilesProvider.EMPTY;
                case "getTimebase": return Timebase.UPTIME;
                case "getSupportedOutputFormats": return Set.of(34, 35, 256);
                case "getSupportedResolutions": return Collections.singletonList(new Size(width, height));
                case "getSupportedHighResolutions": case "getSupportedHighSpeedResolutions": case "getSupportedHighSpeedResolutionsFor": return Collections.emptyList();
                case "getSupportedDynamicRanges": return Collections.singleton(DynamicRange.SDR);
                case "getSupportedHighSpeedFrameRateRanges": case "getSupportedHighSpeedFrameRateRangesFor": return Collections.emptySet();
                // A fixed 30 fps range is reported, although Reader delivers about ten frames a
                // second.
                case "getSupportedFrameRateRanges": return Collections.singleton(new Range<>(30, 30));
                case "getSensorRect": return new Rect(0, 0, width, height);
                case "isUseCaseCombinationSupported": return true;
                default: return UNSET;
            }
        });
        return fake(CameraInternal.class, (name, args) -> {
            switch (name) {
                // Unlike a real camera, opening and closing only flip the observable state, and
                // release completes at once.
                case "open": state.setState(CameraInternal.State.OPEN); return null;
                case "close": state.setState(CameraInternal.State.CLOSED); return null;
                case "release": return Futures.immediateFuture(null);
                case "getCameraState": return state;
                case "getCameraControlInternal": return CameraControlInternal.DEFAULT_EMPTY_INSTANCE;
                case "getCameraInfoInternal": return info;
                default: return UNSET;
            }
        });
    }

    private interface Answers {
        Object answer(String name, Object[] args) throws Throwable;
    }

    /** An interface whose listed methods answer as given; defaults run as declared, the rest return zero or null. */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Answers answers) {
        return (T) Proxy.newProxyInstance(CameraStandIn.class.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return "CameraStandIn." + type.getSimpleName();
                default: break;
            }
            Object value = answers.answer(method.getName(), args);
            if (value != UNSET) {
                return value;
            }
            // Unlisted methods fall back to the interface default, then to false, 0, 0L, 0f or
            // null, where real CameraX objects would do real work.
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            Class<?> r = method.getReturnType();
            if (r == boolean.class) {
                return false;
            }
            if (r == int.class) {
                return 0;
            }
            return r == long.class ? (Object) 0L : r == float.class ? (Object) 0f : null;
        });
    }

    /** The frame queue of one analysis stream: a frame every 100 ms while the stream is open. */
    private static final class Reader implements ImageReaderProxy {
        private final int w;
        private final int h;
        private final int format;
        private final int depth;
        private final ArrayDeque<ImageProxy> frames = new ArrayDeque<>();
        private final Surface surface = new Surface(new SurfaceTexture(0));
        private final ScheduledFuture<?> shutter;
        private OnImageAvailableListener listener;
        private Executor executor;

        Reader(int w, int h, int format, int depth) {
            this.w = w;
            this.h = h;
            this.format = format;
            this.depth = Math.max(1, depth);
            // Frames start every 100 ms from the single shared daemon thread as soon as the reader
            // is built, not when a camera opens.
            shutter = SHUTTER.scheduleWithFixedDelay(this::capture, 100, 100, TimeUnit.MILLISECONDS);
        }

        private void capture() {
            OnImageAvailableListener l;
            Executor e;
            synchronized (this) {
                if (listener == null) {
                    return;
                }
                while (frames.size() >= depth) {
                    frames.pollFirst();
                }
                frames.addLast(frame(w, h, System.nanoTime()));
                l = listener;
                e = executor;
            }
            e.execute(() -> l.onImageAvailable(this));
        }

        @Override public synchronized ImageProxy acquireLatestImage() {
            ImageProxy last = frames.pollLast();
            frames.clear();
            return last;
        }
        @Override public synchronized ImageProxy acquireNextImage() { return frames.pollFirst(); }
        @Override public synchronized void close() { shutter.cancel(false); listener = null; frames.clear(); }
        @Override public int getHeight() { return h; }
        @Override public int getWidth() { return w; }
        @Override public int getImageFormat() { return format; }
        @Override public int getMaxImages() { return depth; }
        @Override public Surface getSurface() { return surface; }
        @Override public synchronized void setOnImageAvailableListener(OnImageAvailableListener l, Executor e) { listener = l; executor = e; }
        @Override public synchronized void clearOnImageAvailableListener() { listener = null; }
    }

    /** A YUV_420_888 frame of w x h: the shown picture's luminance (cut or padded), neutral colour. */
    private static ImageProxy frame(int w, int h, long timestamp) {
        byte[] src = luma;
        int sw = width;
        // Rows are cut to the shorter height and columns to the narrower width, and the rest stays
        // zero. A 320x240 picture in a 640x480 frame fills the top-left quarter and leaves the
        // rest black.
        int sh = Math.min(height, src.length / Math.max(1, sw));
        byte[] y = new byte[w * h];
        for (int row = 0; row < Math.min(h, sh); row++) {
            System.arraycopy(src, row * sw, y, row * w, Math.min(w, sw));
        }
        byte[] chroma = new byte[(w / 2) * (h / 2)];
        // Both chroma planes share one array filled with 128, the neutral value, so a colour
        // picture still yields grey frames.
        java.util.Arrays.fill(chroma, (byte) 128);
        ImageProxy.PlaneProxy[] planes = {plane(y, w), plane(chroma, w / 2), plane(chroma, w / 2)};
        ImageInfo info = fake(ImageInfo.class, (name, args) -> {
            switch (name) {
                case "getTagBundle": return TagBundle.emptyBundle();
                case "getTimestamp": return timestamp;
                default: return UNSET;
            }
        });
        Rect[] crop = {new Rect(0, 0, w, h)};
        return fake(ImageProxy.class, (name, args) -> {
            switch (name) {
                case "getFormat": return 35;
                case "getWidth": return w;
                case "getHeight": return h;
                case "getPlanes": return planes;
                case "getImageInfo": return info;
                case "getCropRect": return new Rect(crop[0]);
                case "setCropRect": crop[0] = args[0] == null ? new Rect(0, 0, w, h) : new Rect((Rect) args[0]); return null;
                default: return UNSET;
            }
        });
    }

    private static ImageProxy.PlaneProxy plane(byte[] data, int rowStride) {
        return fake(ImageProxy.PlaneProxy.class, (name, args) -> {
            switch (name) {
                case "getRowStride": return rowStride;
                case "getPixelStride": return 1;
                case "getBuffer": return ByteBuffer.wrap(data);
                default: return UNSET;
            }
        });
    }
}
