/*
 * No-argument action whose mode is fixed at construction. Mode 0 asks for fine and coarse location
 * permission in one call through the activity's launcher. Any other mode hides the loading
 * indicator and shows the bad network code error. Both branches return Unit, so the class fits
 * where a Kotlin Function0 is expected.
 */
package app.bridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import pl.velnetra.awo.offline.MainActivity;
import pl.velnetra.awo.offline.R;

public final class PermissionRequestAction implements Function0<Object> {
    public final MainActivity activity;

    public PermissionRequestAction(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: {
                Unit unit = Unit.INSTANCE;
                this.activity.getLocationPermissionLauncher().launch(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
                return unit;
            }
            default: {
                Unit unit = Unit.INSTANCE;
                this.activity.hideLoading();
                MainActivity mainActivity = this.activity;
                String string = mainActivity.getString(R.string.error_network_badcode);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                mainActivity.showError(string);
                return unit;
            }
        }
    }

    public final int mode;
}
