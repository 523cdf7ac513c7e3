// Stands for androidx.core.util.Preconditions.checkArgument and CameraX's Threads.checkMainThread.
package checks;

import androidx.camera.core.impl.utils.Threads;
import androidx.core.util.Preconditions;

public final class Checks {
    private Checks() {
    }

    public static void checkArgument(String message, boolean expression) {
        Preconditions.checkArgument(expression, message);
    }

    public static void checkThread() {
        Threads.checkMainThread();
    }
}
