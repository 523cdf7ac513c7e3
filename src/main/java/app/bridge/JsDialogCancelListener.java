/*
 * Cancels the pending JavaScript dialog result when the dialog is cancelled. Every kind cancels;
 * kinds other than 0 and 1 go through a cast that requires a JsPromptResult.
 */
package app.bridge;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

/** A single class for JS dialogs' cancel listeners. */
public final class JsDialogCancelListener implements DialogInterface.OnCancelListener {
    public final JsResult result;
    public final int kind;

    public JsDialogCancelListener(JsResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (kind) {
            case 0:
                result.cancel();
                break;
            case 1:
                result.cancel();
                break;
            default:
                ((JsPromptResult) result).cancel();
                break;
        }
    }
}
