/*
 * Handles a choice from a page's popup menu using the id and PageInfo captured when the menu
 * opened. Delete and export go through confirmation first (a coroutine and a dialog respectively).
 * Rename collects a new name in an input dialog handed to RecordSaveAction mode 0, and pin starts
 * a download directly. The click is reported as handled for every item id, including ones it does
 * not match.
 */
package app.bridge;

import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.jvm.internal.Intrinsics;

import pl.velnetra.awo.offline.MainActivity;
import pl.velnetra.awo.offline.R;

public final class ItemMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;
    public final String id;
    public final PageInfo item;

    public ItemMenuClickListener(MainActivity mainActivity, String id, PageInfo pageInfo) {
        this.activity = mainActivity;
        this.id = id;
        this.item = pageInfo;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        String title;
        int itemId = menuItem.getItemId();
        MainActivity mainActivity = this.activity;
        String pageId = this.id;
        if (itemId == R.id.action_delete_page) {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new ConfirmDeleteCoroutine(mainActivity, pageId).runAction(cont));
        } else if (itemId == R.id.action_pin) {
            // Pin downloads with the flag false, while the export confirmation below downloads
            // with the flag true through DeleteConfirmListener mode 1.
            mainActivity.getCacheManager().download(pageId, false);
        } else {
            PageInfo pageInfo = this.item;
            if (itemId == R.id.action_rename_page) {
                title = mainActivity.getString(R.string.hint_rename_page);
                Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                // The input is prefilled with the name from the PageInfo captured at menu time,
                // not from a fresh lookup.
                String currentName = pageInfo.name;
                String string = mainActivity.getString(R.string.action_rename_page_short);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                String string2 = mainActivity.getString(R.string.action_move);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                mainActivity.showInputDialog(title, currentName, string, string2, 1, new RecordSaveAction(mainActivity, pageId, 0));
            } else if (itemId == R.id.action_export_page) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mainActivity);
                builder.setTitle(R.string.action_export_jpeg_confirm_title);
                // The page name fills the message's single format argument.
                String message = mainActivity.getString(R.string.action_export_jpeg_confirm_msg, new Object[]{pageInfo.name});
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                builder.setMessage(message);
                // Confirming calls getCacheManager().download(pageId, true); the cancel button has
                // no listener and only closes the dialog.
                builder.setPositiveButton(R.string.action_generate, new DeleteConfirmListener(mainActivity, pageId, 1));
                builder.setNegativeButton(R.string.dialog_cancel, null);
                builder.show();
            }
        }
        return true;
    }
}
