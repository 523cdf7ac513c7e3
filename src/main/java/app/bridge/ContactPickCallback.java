package app.bridge;

import android.content.Intent;
import android.net.Uri;

import java.util.Map;

import org.json.JSONObject;

import pl.velnetra.awo.offline.MainActivity;
import pl.velnetra.awo.offline.R;

/**
 * Mode 0 imports a picked URI, mode 1 handles the location permission answer, mode 2 reports saved
 * permissions to the web page, any other mode returns a picked contact to it.
 */
public final class ContactPickCallback implements d.b_2 {
    public final MainActivity activity;

    public ContactPickCallback(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void a(Object obj) {
        try {
            switch (mode) {
                case 0: {
                    Uri uri = (Uri) obj;
                    int marker = MainActivity.initMarker;
                    // A null URI means the picker was cancelled, so nothing is imported.
                    if (uri != null) {
                        p1.s_2.i(androidx.lifecycle.Y_2.d(this.activity), null, new UriImportCoroutine(this.activity, uri, null), 3);
                        return;
                    }
                    return;
                }
                case 1: {
                    boolean granted = ((Boolean) obj).booleanValue();
                    int marker = MainActivity.initMarker;
                    if (granted) {
                        this.activity.startLocation();
                        return;
                    } else {
                        String string = this.activity.getString(R.string.error_loc_denied);
                        h1.h_2.d(string, "getString(...)");
                        MainActivity.showErrorDialog(this.activity, null, string);
                        return;
                    }
                }
                case 2: {
                    Map map = (Map) obj;
                    int marker = MainActivity.initMarker;
                    h1.h_2.e(map, "it");
                    OfflineWebController offlineWebController = this.activity.webController;
                    // Without a web controller the result is dropped.
                    if (offlineWebController != null) {
                        WebLocationBridge webLocationBridge = offlineWebController.jsBridge;
                        webLocationBridge.stopLocation();
                        // Stops any location request before telling the page to press and hold
                        // again.
                        webLocationBridge.postMessage("permission", "Uprawnienia zapisane. Przytrzymaj przycisk ponownie, aby pobrać pozycję.");
                    }
                    return;
                }
                default: {
                    d.a_2 activityResult = (d.a_2) obj;
                    int marker = MainActivity.initMarker;
                    h1.h_2.e(activityResult, "result");
                    Intent intent = activityResult.N;
                    Uri data = intent != null ? intent.getData() : null;
                    OfflineWebController offlineWebController2 = this.activity.webController;
                    if (offlineWebController2 != null) {
                        T0.b_2 contact = null;
                        if (data != null) {
                            MainActivity mainActivity = this.activity;
                            Object contactResult;
                            try {
                                // A failure reading the contact is caught and treated like a
                                // cancelled pick.
                                contactResult = mainActivity.readContact(data);
                            } catch (Throwable th) {
                                contactResult = y1.b_2.k(th);
                            }
                            contact = (T0.b_2) (!(contactResult instanceof T0.c_2) ? contactResult : null);
                        }
                        WebLocationBridge webLocationBridge2 = offlineWebController2.jsBridge;
                        webLocationBridge2.getClass();
                        // The reply carries the bridge's contact id so the page can match it to
                        // its request.
                        JSONObject jSONObjectPut = new JSONObject().put("type", "contact").put("id", webLocationBridge2.contactId);
                        // A missing contact or blank phone is reported as cancelled.
                        if (contact == null || o1.f_2.P((CharSequence) contact.N)) {
                            jSONObjectPut.put("cancelled", true);
                        } else {
                            String phone = (String) contact.N;
                            // The name falls back to the phone number when it is blank
                            String name = o1.f_2.U(80, o1.f_2.V((String) contact.M).toString());
                            if (o1.f_2.P(name)) {
                                name = phone;
                            }
                            jSONObjectPut.put("name", name).put("phone", o1.f_2.U(30, o1.f_2.V(phone).toString()));
                        }
                        h1.h_2.b(jSONObjectPut);
                        webLocationBridge2.postJson(jSONObjectPut);
                        return;
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Any throwable leaves unchanged and unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    public final int mode;

    // Rethrows checked exceptions (e.g. from JSONObject.put) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
