// Stands for androidx.camera.core.impl.utils.executor.CameraXExecutors (mainThreadExecutor).
package core;

import androidx.camera.core.impl.utils.executor.CameraXExecutors;

import java.util.concurrent.Executor;

public final class CoreHelpers {
    private CoreHelpers() {
    }

    public static Executor mainExecutor() {
        return CameraXExecutors.mainThreadExecutor();
    }
}
