package app.bridge;

import android.view.MenuItem;
import android.widget.PopupMenu;

import pl.velnetra.awo.offline.MainActivity;
import pl.velnetra.awo.offline.R;

/**
 * Handles the page popup menu; every click is reported as consumed, even unknown item ids.
 */
public final class ItemMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;
    public final String id;
    public final PageInfo item;

    public ItemMenuClickListener(MainActivity mainActivity, String str, PageInfo pageInfo) {
        this.activity = mainActivity;
        this.id = str;
        this.item = pageInfo;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        String title;
        int marker = MainActivity.initMarker;
        int itemId = menuItem.getItemId();
        MainActivity mainActivity = this.activity;
        String str = this.id;
        if (itemId == R.id.action_delete_page) {
            p1.s_2.i(androidx.lifecycle.Y_2.d(mainActivity), null, new ConfirmDeleteCoroutine(mainActivity, str, null), 3);
        } else if (itemId == R.id.action_pin) {
            mainActivity.getCacheManager().download(str, false);
        } else {
            PageInfo pageInfo = this.item;
            if (itemId == R.id.action_rename_page) {
                title = mainActivity.getString(R.string.hint_rename_page);
                h1.h_2.d(title, "getString(...)");
                String str2 = pageInfo.name;
                String string = mainActivity.getString(R.string.action_rename_page_short);
                h1.h_2.d(string, "getString(...)");
                String string2 = mainActivity.getString(R.string.action_move);
                h1.h_2.d(string2, "getString(...)");
                // Rename dialog starts with the current name; the entered name goes to the rename
                // coroutine.
                mainActivity.showInputDialog(title, str2, string, string2, 1, new RecordSaveAction(mainActivity, str, 0));
            } else if (itemId == R.id.action_export_page) {
                // Export asks for confirmation first, naming the page in the message; only the
                // generate button continues.
                K0.a_2 builder = new K0.a_2(mainActivity);
                h.c_2 params = (h.c_2) builder.b;
                params.d = params.a.getText(R.string.action_export_jpeg_confirm_title);
                String message = mainActivity.getString(R.string.action_export_jpeg_confirm_msg, new Object[]{pageInfo.name});
                h1.h_2.d(message, "getString(...)");
                params.f = message;
                builder.d(R.string.action_generate, new DeleteConfirmListener(mainActivity, str, 0));
                // Cancel passes no listener, so it only closes the dialog.
                builder.c(R.string.dialog_cancel, null);
                builder.e();
            }
        }
        return true;
    }
}
