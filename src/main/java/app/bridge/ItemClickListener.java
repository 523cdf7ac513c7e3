/*
 * Click handler for a cached page row, keyed by page id, whose mode picks the action. Mode 0
 * starts a delete confirmation coroutine, mode 1 cancels the page's running download job, and any
 * other mode opens the page's popup menu. Menu choices go to ItemMenuClickListener, which receives
 * the same id and the PageInfo found at click time.
 */
package app.bridge;

import android.view.View;
import android.widget.PopupMenu;

import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;
import java.util.concurrent.CancellationException;

import pl.velnetra.awo.offline.MainActivity;
import pl.velnetra.awo.offline.R;

public final class ItemClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String id;

    public ItemClickListener(MainActivity mainActivity, String id, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.id = id;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new ConfirmDeleteCoroutine(this.activity, this.id).runAction(cont));
                return;
            }
            case 1: {
                CacheManager cacheManager = this.activity.getCacheManager();
                String pageId = this.id;
                // The getClass call throws NullPointerException at once if the activity returns no
                // cache manager.
                cacheManager.getClass();
                Intrinsics.checkNotNullParameter(pageId, "id");
                Job job = (Job) cacheManager.jobs.get(pageId);
                // With no job stored under this id, as when no download runs, the click does
                // nothing; cancel is passed no cause.
                if (job != null) {
                    job.cancel((CancellationException) null);
                    return;
                }
                return;
            }
            default: {
                Intrinsics.checkNotNull(view);
                final MainActivity mainActivity = this.activity;
                final String pageId = this.id;
                final PageInfo pageInfo = mainActivity.getCacheManager().findPage(pageId);
                // An id that is no longer in the cache manager's list shows no menu.
                if (pageInfo != null) {
                    final PopupMenu popupMenu = new PopupMenu(mainActivity, view);
                    popupMenu.getMenuInflater().inflate(R.menu.page_item_menu, popupMenu.getMenu());
                    // Pin is selectable only while the page has no download progress, so it cannot
                    // be requested again during a running download.
                    popupMenu.getMenu().findItem(R.id.action_pin).setEnabled(pageInfo.progress == null);
                    popupMenu.setOnMenuItemClickListener(new ItemMenuClickListener(mainActivity, pageId, pageInfo));
                    popupMenu.show();
                    return;
                }
                return;
            }
        }
    }

    public final int mode;
}
