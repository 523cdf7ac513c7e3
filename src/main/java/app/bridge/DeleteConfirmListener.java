/*
 * Dialog click handler for a page id. Mode 0 starts a ResetCacheCoroutine in the activity's
 * lifecycle scope. Any other mode asks the cache manager to download the id with the flag set to
 * true, which is how the export confirmation in the page menu uses it.
 */
package app.bridge;

import android.content.DialogInterface;

import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import pl.velnetra.awo.offline.MainActivity;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String id;

    public DeleteConfirmListener(MainActivity mainActivity, String id, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.id = id;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (mode) {
            case 0: {
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new ResetCacheCoroutine(this.activity, this.id).runAction(cont));
                return;
            }
            default: {
                this.activity.getCacheManager().download(this.id, true);
                return;
            }
        }
    }

    /**
     * Fixed at construction; only 0 is told apart from the rest.
     */
    public final int mode;
}
