// Stands for androidx.camera.core.impl.utils.futures.FutureChain.from (wrap).
package futures;

import androidx.camera.core.impl.utils.futures.FutureChain;

import com.google.common.util.concurrent.ListenableFuture;

public final class FutureUtils {
    private FutureUtils() {
    }

    public static <V> FutureChain<V> wrap(ListenableFuture<V> future) {
        return FutureChain.from(future);
    }
}
