/*
 * Callback for a code-reading step, with its mode fixed at construction. Mode 0 receives the
 * recognized text and passes it to the activity's handleCode with false. Any other mode receives
 * the exception, hides the loading indicator and shows a titleless error dialog about code
 * recognition. Both return Unit, and a null argument fails the Kotlin null check.
 */
package app.bridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import pl.velnetra.awo.offline.MainActivity;
import pl.velnetra.awo.offline.R;

public final class ResultHandler implements Function1<Object, Object> {
    public final MainActivity activity;

    public ResultHandler(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (mode) {
            case 0: {
                String code = (String) obj;
                Unit unit = Unit.INSTANCE;
                Intrinsics.checkNotNullParameter(code, "it");
                this.activity.handleCode(code, false);
                return unit;
            }
            default: {
                Exception exc = (Exception) obj;
                Unit unit = Unit.INSTANCE;
                Intrinsics.checkNotNullParameter(exc, "it");
                this.activity.hideLoading();
                MainActivity mainActivity = this.activity;
                String string = mainActivity.getString(R.string.error_code_recognition);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                MainActivity.showErrorDialog(mainActivity, null, string);
                return unit;
            }
        }
    }

    public final int mode;
}
