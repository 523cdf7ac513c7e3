package app.bridge;

import android.view.View;
import android.widget.PopupMenu;

import pl.velnetra.awo.offline.MainActivity;
import pl.velnetra.awo.offline.R;

/**
 * Mode 0 asks to delete the page, mode 1 cancels its running download, any other mode opens the
 * page's popup menu.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String id;

    public ItemClickListener(MainActivity mainActivity, String str, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.id = str;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                int marker = MainActivity.initMarker;
                p1.s_2.i(androidx.lifecycle.Y_2.d(this.activity), null, new ConfirmDeleteCoroutine(this.activity, this.id, null), 3);
                return;
            }
            case 1: {
                int marker = MainActivity.initMarker;
                CacheManager cacheManager = this.activity.getCacheManager();
                String pageId = this.id;
                cacheManager.getClass();
                h1.h_2.e(pageId, "id");
                // No job under this id means nothing is running, so the click does nothing.
                p1.L_2 job = (p1.L_2) cacheManager.jobs.get(pageId);
                if (job != null) {
                    job.d(null);
                    return;
                }
                return;
            }
            default: {
                int marker = MainActivity.initMarker;
                h1.h_2.b(view);
                final MainActivity mainActivity = this.activity;
                final String pageId = this.id;
                final PageInfo pageInfo = mainActivity.getCacheManager().findPage(pageId);
                // A page no longer known to the cache manager gets no menu.
                if (pageInfo != null) {
                    final PopupMenu popupMenu = new PopupMenu(mainActivity, view);
                    popupMenu.getMenuInflater().inflate(R.menu.page_item_menu, popupMenu.getMenu());
                    // Pinning is disabled while the page has a progress range set.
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
