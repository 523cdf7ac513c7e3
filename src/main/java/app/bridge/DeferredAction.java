/*
 * Runs one of two deferred actions chosen by kind. Kind 0 destroys the target WebView, and any
 * other kind calls perform on the target DeferredTask, so the target's type must match the kind.
 */
package app.bridge;

import android.webkit.WebView;

import util.DeferredTask;

/** Runs a deferred action used in the application. */
public final class DeferredAction implements Runnable {
    public final Object target;
    public final int kind;

    public DeferredAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((WebView) target).destroy();
                break;
            default:
                ((DeferredTask) target).perform();
                break;
        }
    }
}
