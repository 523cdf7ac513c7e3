/*
 * Runs an optional no-argument callback when a dialog is dismissed; a null callback makes
 * dismissal do nothing, and the callback's return value is ignored.
 */
package app.bridge;

import android.content.DialogInterface;
import kotlin.jvm.functions.Function0;

public final class DismissCallbackListener implements DialogInterface.OnDismissListener {
    public final Function0 callback;

    public DismissCallbackListener(Function0 callback) {
        this.callback = callback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Function0 callback = this.callback;
        if (callback != null) {
            callback.invoke();
        }
    }
}
