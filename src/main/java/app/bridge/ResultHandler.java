package app.bridge;

import pl.velnetra.awo.offline.MainActivity;
import pl.velnetra.awo.offline.R;

/**
 * Mode 0 passes a recognised code to the activity as a string; other modes treat the argument as
 * an exception and show the code-recognition error.
 */
public final class ResultHandler implements g1.l_2 {
    public final MainActivity activity;

    public ResultHandler(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final Object f(Object obj) {
        switch (mode) {
            case 0: {
                String code = (String) obj;
                T0.h_2 unit = T0.h_2.a;
                int marker = MainActivity.initMarker;
                // Null-checks the argument before use; a null code throws here.
                h1.h_2.e(code, "it");
                this.activity.handleCode(code, false);
                return unit;
            }
            default: {
                Exception exc = (Exception) obj;
                T0.h_2 unit = T0.h_2.a;
                int marker = MainActivity.initMarker;
                h1.h_2.e(exc, "it");
                // Loading is hidden before the dialog, so the spinner does not stay behind the
                // error.
                this.activity.hideLoading();
                MainActivity mainActivity = this.activity;
                String string = mainActivity.getString(R.string.error_code_recognition);
                h1.h_2.d(string, "getString(...)");
                MainActivity.showErrorDialog(mainActivity, null, string);
                return unit;
            }
        }
    }

    public final int mode;
}
