/*
 * Routes activity results back to the hosting activity and its web viewer, with a mode number
 * chosen at construction deciding how the untyped result is cast and handled. Results that concern
 * the page become messages on the viewer's location bridge, and nothing is sent when no viewer is
 * present. Any exception raised while handling is rethrown unchanged from the single outer catch.
 */
package app.bridge;

import android.content.Intent;
import android.net.Uri;

import java.util.Map;

import org.json.JSONObject;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import pl.velnetra.awo.offline.MainActivity;
import pl.velnetra.awo.offline.R;

/**
 * Mode 0 imports a picked URI, mode 1 answers the camera permission by starting the scanner, mode 2 reports saved
 * permissions to the web page, any other mode returns a picked contact to it.
 */
public final class ContactPickCallback implements ActivityResultCallback<Object> {
    public final MainActivity activity;

    /**
     * The mode must match the launcher this callback is registered with, because each branch casts
     * the result to a fixed type (Uri, Boolean, Map or ActivityResult) and a mismatch fails with
     * ClassCastException.
     */
    public ContactPickCallback(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        try {
            switch (mode) {
                case 0: {
                    Uri uri = (Uri) obj;
                    // A null Uri, as when the picker is closed without a choice, is ignored.
                    // Otherwise the import runs as a coroutine in the activity's lifecycle scope,
                    // so it is cancelled together with the activity.
                    if (uri != null) {
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new ImportFileCoroutine(this.activity, uri).runAction(cont));
                        return;
                    }
                    return;
                }
                case 1: {
                    boolean granted = ((Boolean) obj).booleanValue();
                    if (granted) {
                        this.activity.startLocation();
                        return;
                    } else {
                        String string = this.activity.getString(R.string.error_loc_denied);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                        MainActivity.showErrorDialog(this.activity, null, string);
                        return;
                    }
                }
                case 2: {
                    Map map = (Map) obj;
                    // The map contents are not inspected: any result stops an active location
                    // request and posts a fixed permission message to the page.
                    Intrinsics.checkNotNullParameter(map, "it");
                    OfflineWebController offlineWebController = this.activity.getViewer();
                    if (offlineWebController != null) {
                        WebLocationBridge webLocationBridge = offlineWebController.jsBridge;
                        webLocationBridge.stopLocation();
                        webLocationBridge.postMessage("permission", "Uprawnienia zapisane. Przytrzymaj przycisk ponownie, aby pobrać pozycję.");
                    }
                    return;
                }
                default: {
                    ActivityResult activityResult = (ActivityResult) obj;
                    Intrinsics.checkNotNullParameter(activityResult, "result");
                    Intent intent = activityResult.getData();
                    Uri data = intent != null ? intent.getData() : null;
                    OfflineWebController offlineWebController2 = this.activity.getViewer();
                    if (offlineWebController2 != null) {
                        Pair contact = null;
                        if (data != null) {
                            MainActivity mainActivity = this.activity;
                            Object contactResult;
                            // Any failure from reading the contact is folded into a Result
                            // failure, so an unreadable contact is reported to the page as
                            // cancelled rather than thrown.
                            try {
                                contactResult = mainActivity.readContact(data);
                            } catch (Throwable th) {
                                contactResult = ResultKt.createFailure(th);
                            }
                            contact = (Pair) (!(contactResult instanceof Result.Failure) ? contactResult : null);
                        }
                        WebLocationBridge webLocationBridge2 = offlineWebController2.jsBridge;
                        webLocationBridge2.getClass();
                        // The reply echoes the bridge's stored contactId alongside the type.
                        JSONObject jSONObjectPut = new JSONObject().put("type", "contact").put("id", webLocationBridge2.contactId);
                        // Cancelled is set when no Uri came back, the read failed or the phone is
                        // blank; a name alone is not enough.
                        if (contact == null || StringsKt.isBlank((CharSequence) contact.getSecond())) {
                            jSONObjectPut.put("cancelled", true);
                        } else {
                            String phone = (String) contact.getSecond();
                            // The name falls back to the phone number when it is blank
                            String name = StringsKt.take(StringsKt.trim((CharSequence) contact.getFirst()).toString(), 80);
                            if (StringsKt.isBlank(name)) {
                                name = phone;
                            }
                            // The name is trimmed and cut to 80 characters, and the phone is
                            // trimmed and cut to 30. A blank name is replaced by the raw phone
                            // before it is trimmed: a phone of " 123 " gives name " 123 " and
                            // phone "123".
                            jSONObjectPut.put("name", name).put("phone", StringsKt.take(StringsKt.trim((CharSequence) phone).toString(), 30));
                        }
                        Intrinsics.checkNotNull(jSONObjectPut);
                        webLocationBridge2.postJson(jSONObjectPut);
                        return;
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Selects the branch in onActivityResult; any value other than 0, 1 and 2 takes the contact
     * branch.
     */
    public final int mode;

    // Rethrows checked exceptions (e.g. from JSONObject.put) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The declared RuntimeException is never returned; the return type only lets the catch
        // block above end in a throw statement.
        throw (T) thrown;
    }
}
