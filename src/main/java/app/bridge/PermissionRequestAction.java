package app.bridge;

import pl.velnetra.awo.offline.MainActivity;
import pl.velnetra.awo.offline.R;

/**
 * Mode 0 asks for fine and coarse location together; other modes hide the loading state and show
 * the bad-code network error.
 */
public final class PermissionRequestAction implements g1.a_2 {
    public final MainActivity activity;

    public PermissionRequestAction(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final Object a() {
        switch (mode) {
            case 0: {
                T0.h_2 unit = T0.h_2.a;
                // Both permissions go in one request so the user sees a single prompt.
                this.activity.locationPermissionLauncher.F(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
                return unit;
            }
            default: {
                T0.h_2 unit = T0.h_2.a;
                int marker = MainActivity.initMarker;
                this.activity.hideLoading();
                MainActivity mainActivity = this.activity;
                String string = mainActivity.getString(R.string.error_network_badcode);
                h1.h_2.d(string, "getString(...)");
                mainActivity.showError(string);
                return unit;
            }
        }
    }

    public final int mode;
}
