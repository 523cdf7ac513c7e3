/*
 * Settles a pending JavaScript dialog when a button is clicked, with the outcome fixed by kind
 * rather than by the button. Kinds 0 and 2 confirm, kind 1 cancels, and any other kind cancels the
 * result as a JsPromptResult.
 */
package app.bridge;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

/** A single class for JS dialogs' click listeners. */
public final class JsDialogClickListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public JsDialogClickListener(JsResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        switch (kind) {
            case 0:
                result.confirm();
                break;
            case 1:
                result.cancel();
                break;
            case 2:
                result.confirm();
                break;
            default:
                ((JsPromptResult) result).cancel();
                break;
        }
    }
}
