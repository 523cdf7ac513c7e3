// Stands for androidx.concurrent.futures.CallbackToFutureAdapter.Completer (final there): complete = set.
package async;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class Completer {
    private final CallbackToFutureAdapter.Completer<Object> completer;

    public Completer(CallbackToFutureAdapter.Completer<Object> completer) {
        this.completer = completer;
    }

    public boolean complete(Object value) {
        return completer.set(value);
    }
}
