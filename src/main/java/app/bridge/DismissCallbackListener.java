package app.bridge;

import android.content.DialogInterface;

import pl.velnetra.awo.offline.MainActivity;

/**
 * Runs the optional callback when the dialog is dismissed; a null callback is skipped.
 */
public final class DismissCallbackListener implements DialogInterface.OnDismissListener {
    public final g1.a_2 callback;

    public DismissCallbackListener(g1.a_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int marker = MainActivity.initMarker;
        g1.a_2 callback = this.callback;
        if (callback != null) {
            callback.a();
        }
    }
}
