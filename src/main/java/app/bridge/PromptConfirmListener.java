/*
 * Positive-button handler for a text prompt that reads the EditText only when clicked. Mode 0
 * treats the target as a Kotlin Function1 and passes it the text. Any other mode treats the target
 * as a WebView JsPromptResult and confirms it with the text.
 */
package app.bridge;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;
import kotlin.jvm.functions.Function1;

public final class PromptConfirmListener implements DialogInterface.OnClickListener {
    public final EditText input;
    /**
     * Its type must match the mode, or the cast in onClick fails.
     */
    public final Object target;

    public PromptConfirmListener(Object target, EditText editText, int mode) {
        this.mode = mode;
        this.target = target;
        this.input = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (mode) {
            case 0: {
                Function1 callback = (Function1) this.target;
                EditText editText = this.input;
                callback.invoke(editText.getText().toString());
                return;
            }
            default: {
                ((JsPromptResult) this.target).confirm(this.input.getText().toString());
                return;
            }
        }
    }

    public final int mode;
}
