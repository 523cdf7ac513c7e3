/*
 * Dialog click handler that opens a stored Uri with an ACTION_VIEW intent through the activity's
 * launchIntent. Mode 0 adds the BROWSABLE category, which restricts matching to activities
 * declared as able to open links from a browser. Any other mode sends the plain view intent.
 */
package app.bridge;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;
import pl.velnetra.awo.offline.MainActivity;

public final class UriOpenListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Uri uri;

    public UriOpenListener(MainActivity mainActivity, Uri uri, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.uri = uri;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (mode) {
            case 0: {
                Intent intentAddCategory = new Intent("android.intent.action.VIEW", this.uri).addCategory("android.intent.category.BROWSABLE");
                Intrinsics.checkNotNullExpressionValue(intentAddCategory, "addCategory(...)");
                this.activity.launchIntent(intentAddCategory);
                return;
            }
            default: {
                this.activity.launchIntent(new Intent("android.intent.action.VIEW", this.uri));
                return;
            }
        }
    }

    public final int mode;
}
